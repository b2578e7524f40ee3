// Stands in for the Qiniu Android SDK 6.x PutExtra (no options are used).
package com.qiniu.io;

public class PutExtra {
}
