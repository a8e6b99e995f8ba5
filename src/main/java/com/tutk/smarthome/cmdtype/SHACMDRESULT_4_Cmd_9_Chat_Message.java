package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 9: the sequence number and the message.
 */
public class SHACMDRESULT_4_Cmd_9_Chat_Message extends SHACMDRESULT {
	public byte _9_bySN;

	public static class ChatMessage {
		public int nMessageLen;
		public byte[] pMessage;
	}

	public ChatMessage _9_chat_message = new ChatMessage();
}
