/*
 * Both texts start empty, so unset sides never show null.
 */
package jp.torbetra.nensho;

/**
 * メール画面の一行：受信側と送信側の文（ない側は空文字）。
 */
public class MailListItem {
	public String recive = "";
	public String sent = "";
}
