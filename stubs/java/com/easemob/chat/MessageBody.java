// Stands in for the Easemob IM 2.x client's MessageBody base class.
package com.easemob.chat;

public abstract class MessageBody {
}
