package com.valvaria.yese.ui.event;

/**
 * 有新的im消息
 */
public class ReceiveImEvent implements IEvent {
}
