package com.weltetia.common.share;

/**
 * The QR-code poster of a share: top picture, slogan, middle picture, title and content.
 */
public class QrShareInfo {
    public String topPic;
    public String slogan;
    public String midPic;
    public String qrTitle;
    public String qrContent;
    public String qrDirect;

    public QrShareInfo(String topPic, String slogan, String midPic, String qrTitle, String qrContent) {
        this.topPic = topPic;
        this.slogan = slogan;
        this.midPic = midPic;
        this.qrTitle = qrTitle;
        this.qrContent = qrContent;
    }
}
