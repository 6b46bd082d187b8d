// Stand-in for the WeChat SDK's BaseReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
