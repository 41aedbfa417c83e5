// Stand-in for the old WeChat SDK's BaseReq, which no registry serves: only the members this app (and its helpers) use.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
