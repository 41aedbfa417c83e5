package com.evralix.qianghongbao.util;

/**
 * One grabbed red packet as sent by NiuniuRequestUtils.getCommitLuckyMoneyParams: who sent it, the
 * amount, when (epoch ms) and whether it was grabbed.
 */
public class Record {
    public String who;
    public double money;
    public long timestamp;
    public boolean statusQiang;
}
