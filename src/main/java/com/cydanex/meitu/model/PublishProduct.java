package com.cydanex.meitu.model;

/**
 * One image of a work: the local file while it uploads (loading), the uploaded file, its title and
 * text, and whether it is the cover (isCover 1).
 */
public class PublishProduct {
    private String filePath;
    private String imgeFile;
    private String imgTitle;
    private String imgContent;
    private int isCover;
    private boolean loading;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImgeFile() {
        return imgeFile;
    }

    public void setImgeFile(String imgeFile) {
        this.imgeFile = imgeFile;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public String getImgContent() {
        return imgContent;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
