package com.valvaria.yese.ui.event;

/**
 * 我的上传完成的通知
 */
public class MeUploadFinishEvent implements IEvent {
}
