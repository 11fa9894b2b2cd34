package com.obnorio.phacaisse.offizzy.types;

public class TypePossibleResponse {

	private TypeEntry typeEntry;

	/**
	 * Valeur de retour possible d'une session lorsqu'un champ du TIM_MESSAGE attend une reponse utilisateur
	 * 
	 *
	 */
	private static enum TypeEntry {

		/**
		 * Entry types are sent as the ASCII digit bytes '0', '1' and '2'.
		 */
		ALPHANUM((byte) 0x30), ALPHA((byte) 0x31), NUM((byte) 0x32);

		private byte valeur;

		private TypeEntry(byte valeur) {
			this.valeur = valeur;
		}

		public byte getValeur() {
			return valeur;
		}

	}

}
