// Stands in for the Qiniu Android SDK 6.x CallRet (result of a failed upload).
package com.qiniu.rs;

public class CallRet {
}
