/*
 * Holds the values of one benefit entry and flattens them to and from a Parcel so the entry can
 * travel inside an Intent extra. writeToParcel and CREATOR.createFromParcel must handle the eight
 * fields in the same order and with the same types. Reading an int where a long was written would
 * shift every later field.
 */
package com.evralix.qianghongbao.benefits;

import android.os.Parcel;
import android.os.Parcelable;

public class BenefitBean implements Parcelable{
	
	public int mId; // 物料Id，唯一表示该物料
	public String mTitle; // 物料标题
	public String mDesc; // 物料详细描述信息
	public String mHead; // 物料头像链接地址
    public String mQRCode; // 物料二维码图片链接地址
    public long mPublishTime; // 物料发布时间
    public int mCount; // 物料被阅读数
    public int mPosition; // 物料在瀑布流界面中的位置

    /**
     * Used by CREATOR, which then fills each field straight from the parcel.
     */
    public BenefitBean() { }

    public BenefitBean(int id, String title, String desc, String head, String qrcode,
            long time, int count, int pos) {
        this.mId = id;
        this.mTitle = title;
        this.mDesc = desc;
        this.mHead = head;
        this.mQRCode = qrcode;
        this.mPublishTime = time;
        this.mCount = count;
        this.mPosition = pos;
    }
	
	@Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDesc);
        dest.writeString(this.mHead);
        dest.writeString(this.mQRCode);
        // Written as a long, so it must be read back with readLong in the same position; changing
        // either side alone corrupts mCount and mPosition.
        dest.writeLong(this.mPublishTime);
        dest.writeInt(this.mCount);
        dest.writeInt(this.mPosition);
    }
    
    public static final Creator<BenefitBean> CREATOR = new Creator<BenefitBean>() {
        @Override
        public BenefitBean createFromParcel(Parcel source) {
            BenefitBean mBean = new BenefitBean();
            mBean.mId = source.readInt();
            mBean.mTitle = source.readString();
            mBean.mDesc = source.readString();
            mBean.mHead = source.readString();
            mBean.mQRCode = source.readString();
            mBean.mPublishTime = source.readLong();
            mBean.mCount = source.readInt();
            mBean.mPosition = source.readInt();
            return mBean;
        }

        @Override
        public BenefitBean[] newArray(int size) {
            return new BenefitBean[size];
        }
    };
    
}
