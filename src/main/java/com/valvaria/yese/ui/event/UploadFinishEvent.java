package com.valvaria.yese.ui.event;

/**
 * 广场上传完成的通知
 */
public class UploadFinishEvent implements IEvent {
}
