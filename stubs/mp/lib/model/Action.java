package mp.lib.model;

/**
 * Stand-in for the payment SDK's mp.lib.model.Action (the SDK is not rebuilt): a step the payment
 * view offers, known by its name.
 */
public class Action {
  private final String name;

  public Action(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
