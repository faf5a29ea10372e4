package com.cydanex.meitu.view.imageviewpager;

/**
 * UI state of one page in the works pager. iShowPage: the side and bottom bars are showing
 * (true at first); iContent: the description is expanded (false at first, so it starts
 * collapsed).
 */
public class ImageItem {
    private int position;
    private boolean iShowPage = true;
    private boolean iContent = false;

    public ImageItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isiShowPage() {
        return iShowPage;
    }

    public void setiShowPage(boolean iShowPage) {
        this.iShowPage = iShowPage;
    }

    public boolean isiContent() {
        return iContent;
    }

    public void setiContent(boolean iContent) {
        this.iContent = iContent;
    }
}
