// Stands in for the Qiniu Android SDK 6.x UploadCallRet (result of a finished upload).
package com.qiniu.rs;

public class UploadCallRet extends CallRet {
}
