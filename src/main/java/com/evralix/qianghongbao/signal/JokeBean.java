/*
 * Plain holder for a joke entry with a title, a picture address and a detail link, all three read
 * and written only through getters and setters.
 */
package com.evralix.qianghongbao.signal;

public class JokeBean {

    /**
     * 详细内容链接
     */
    private String urlDetail;
    /**
     * 笑话配图
     */
    private String urlPic;
    /**
     * 标题
     */
    private String title;

    public String getUrlDetail() {
        return urlDetail;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public String getUrlPic() {
        return urlPic;
    }

    public void setUrlPic(String urlPic) {
        this.urlPic = urlPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
