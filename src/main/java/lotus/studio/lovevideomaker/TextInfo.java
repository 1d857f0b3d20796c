/*
 * An entry of AppData.textItems, found by its tag; TextActivity overwrites text on each save.
 */
package lotus.studio.lovevideomaker;

/**
 * A text sticker's tag and the text it shows, so TextActivity can edit it again.
 */
public class TextInfo {
	public String tag;
	public String text;
}
