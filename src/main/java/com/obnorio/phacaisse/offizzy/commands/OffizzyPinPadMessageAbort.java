/*
 * Abort-entry pin-pad message built with an empty byte array as content.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

public class OffizzyPinPadMessageAbort extends AbstractPinPadMessage {
	public OffizzyPinPadMessageAbort() {
		super(new byte[0], MessageType.ABORT_ENTRY);
	}

}
