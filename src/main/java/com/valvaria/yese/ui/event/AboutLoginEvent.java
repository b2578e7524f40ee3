package com.valvaria.yese.ui.event;

/**
 * 与登录相关的事件
 */
public class AboutLoginEvent implements IEvent {

}
