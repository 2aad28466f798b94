package Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the maker's Util library class ArrayHash: a list of string-keyed rows, which A_Data
 * stores and reads back through Gson.
 */
public class ArrayHash extends ArrayList<HashMap<String, String>> {
}
