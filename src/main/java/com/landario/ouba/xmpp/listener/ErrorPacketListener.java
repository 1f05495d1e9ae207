/*
 * Writes a server error packet to the debug log. When the packet has an XMPP error, it logs the
 * error's code, condition, message and type, and then it logs the packet's XML, addresses, id and
 * namespace. The class keeps no state, and both constructors leave it the same.
 */
package com.landario.ouba.xmpp.listener;

import android.content.Context;

import com.landario.ouba.util.MyLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 对服务器发回的错误信息进行监听
 * 
 */
public class ErrorPacketListener implements PacketListener {
	private static final String TAG = "ErrorPacketListener";

	public ErrorPacketListener() {}

	public ErrorPacketListener(Context context) {}

	public void processPacket(Packet packet) {
		MyLog.d(TAG, "==============================================================");
		MyLog.d(TAG, "===================Server reponse error message start===============");
		MyLog.d(TAG, "ErrorPacketListener.processPacket()...");
		//打印XMPPError
		MyLog.d(TAG, "XMPPERROR INFO START:");
		// A packet may reach this listener without an error element. The null branch still logs
		// the packet details below, so nothing is lost.
		XMPPError xmppError = packet.getError();
		if (xmppError!=null) {
			MyLog.d(TAG, "XMPPERROR_CODE = "+xmppError.getCode());
			MyLog.d(TAG, "XMPPERROR_Condition = "+xmppError.getCondition());
			MyLog.d(TAG, "XMPPERROR_Message = "+xmppError.getMessage());
			MyLog.d(TAG, "XMPPERROR_Type = "+xmppError.getType());
			MyLog.d(TAG, "XMPPERROR INFO END!");
		}else {
			MyLog.d(TAG, "XMPPERROR IS NULL!");
		}
		//打印packet
		MyLog.d(TAG, "packet info start : ");
		// The full XML comes first because the separate fields after it may be null for some
		// stanzas.
		MyLog.d(TAG, "all message to xml : "+packet.toXML());
		MyLog.d(TAG, "from : "+packet.getFrom());
		MyLog.d(TAG, "to : "+packet.getTo());
		MyLog.d(TAG, "PacketID : "+packet.getPacketID());
		MyLog.d(TAG, "Xmlns : "+packet.getXmlns());
		MyLog.d(TAG, "packet info end! ");
		MyLog.d(TAG, "===================Server reponse error message end=================");
		MyLog.d(TAG, "==============================================================");
		MyLog.d(TAG, "--");
	}
}
