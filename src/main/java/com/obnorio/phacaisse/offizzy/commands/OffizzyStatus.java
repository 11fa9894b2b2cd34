/*
 * Response carrying only an InitStatus value, set at construction and replaceable later through
 * setStatus.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.types.InitStatus;

public class OffizzyStatus extends AbstractOffizzyReponseCommand {
	private InitStatus status;

	public OffizzyStatus(InitStatus status) {
		this.status = status;
	}

	public InitStatus getStatus() {
		return status;
	}

	public void setStatus(InitStatus status) {
		this.status = status;
	}
}
