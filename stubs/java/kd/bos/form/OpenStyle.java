package kd.bos.form;

/**
 * Stand-in for the host platform's open style of a page (the type FormShowParameter.getOpenStyle() returns).
 */
public class OpenStyle {

    private ShowType showType;

    private String targetKey;

    private StyleCss inlineStyleCss;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** the container control of the parent page a page shown InContainer goes in */
    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
