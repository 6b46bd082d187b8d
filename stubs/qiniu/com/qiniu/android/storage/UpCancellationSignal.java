// Stand-in for the Qiniu Android SDK's UpCancellationSignal (the app passes null).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
}
