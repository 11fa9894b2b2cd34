/*
 * Enumerates the payment module's error kinds, each holding a fixed French default message that
 * getDefaultMessage hands back for display. Several messages embed line breaks and padding spaces,
 * so they are meant to be shown as multi-line text rather than as one line.
 */
package com.obnorio.phacaisse.types;

/**
 * 
 * Liste des erreurs emises par PayPharma
 * 
 *
 */
public enum PhaCaisseError {
	
	
	REFUSED("Transaction refusée"), 
	CANCELLED("Transaction annulée par l'opérateur"),
	ABORTED("Transaction annulée par le terminal"), 
	IMPOSSIBLE("Transaction impossible"),
	INFO("Message informatif"),
	PINPAD_NOT_FOUND("Terminal injoignable"), 
	PINPAD_BUSY("Transaction impossible actuellement\n" + "Le terminal est peut-être occupé\n"	+ "Merci de patienter\n\n"),
	UNKNOWN_ECR("Ecran inconnu dans le système Paypharma"), 
	UNKNOWN_PRN("Imprimante inconnue dans le système Paypharma"), 
	PRN_HS("Imprimante injoignable"),
	NO_PAPER("Plus de papier dans l'imprimante"),
	TIMEOUT("Impossible de se connecter au système PayPharma dans le délai imparti"), 	
	NO_RESPOND("Pas de réponse du système PayPharma"),
	SERVER_CAISSE("Impossible d'écouter les messages provenant de PayPharma"),
	IO_ERROR("Erreur de lecture / écriture"), 
	NO_INITED("Module PayPharma pas correctement initialisé"), 
	INCOHERENT_RESPOND("Réponse non attendue."),
	/**
	 * ACCEPTOR_PARAM_EMPTY reuses the INCOHERENT_RESPOND text, so the message alone cannot tell
	 * the two constants apart.
	 */
	ACCEPTOR_PARAM_EMPTY("Réponse non attendue."),
	UNKNOWN_ERROR("Erreur inconnue"),
	TECHNICAL_ERROR("Erreur technique"),
	LICENCE_ERROR("Votre licence Paypharma n'est pas/plus valide"),
	CONCERT_TIMEOUT("Transaction non aboutie sur le terminal\n"),
	/**
	 * The embedded spaces and newlines spread this text over several indented lines ending with
	 * "Ensuite :", so any text shown after it starts on a fresh line.
	 */
	SAREX_TIMEOUT("Transaction non aboutie sur le terminal\n               Veuillez l'annuler\n       (appui sur la touche rouge)\n\n                      Ensuite :\n");
	

	private String defaultMessage;

	private PhaCaisseError(String defaultMessage) {
		this.defaultMessage = defaultMessage;
	}
	
	public String getDefaultMessage() {
		return defaultMessage;
	}


}
