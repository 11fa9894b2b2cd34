package com.obnorio.phacaisse.types;

public enum TypeAuthorisation {

	/**
	 * Each constant computes its own code. nom is only a label.
	 */
	NEVER("Jamais") {

		@Override
		public char getCodeAuthorization(int cumulEnCours, int amount) {
			return '0';
		}
	},
	ALWAYS("Toujours") {

		@Override
		public char getCodeAuthorization(int cumulEnCours, int amount) {
			return '1';
		}
	},
	AMOUNT("Montant") {

		@Override
		public char getCodeAuthorization(int cumulEnCours, int amount) {			
			// Authorisation starts once the running total reaches the amount, inclusive: 5000
			// against 5000 gives '1', and 4999 gives '0'.
			return (cumulEnCours >= amount) ? '1' : '0';
		}
	};

	/**
	 * Retourne le code d'autorisation selon le cumul et la formule
	 * 
	 * @param cumulEnCours
	 *            le cumul en cours
	 * @param amount
	 *            le montant
	 * @return '0' impossible, '1' possible
	 */
	public abstract char getCodeAuthorization(int cumulEnCours, int amount);

	private String nom;

	private TypeAuthorisation(String nom) {
		this.nom = nom;
	}

	public String getNom() {
		return nom;
	}
}
