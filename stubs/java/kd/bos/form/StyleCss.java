package kd.bos.form;

/**
 * Stand-in for the host platform's StyleCss: the size a page is shown in.
 */
public class StyleCss {

    private String width;

    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
