package com.syratec.wow.metier;

/**
 * Erreur dont le message est destiné à l'utilisateur (renvoyée par le proxy à la place d'un résultat).
 */
public class UserMessageException extends RuntimeException {

	private static final long serialVersionUID = -6062389156114L;

	public UserMessageException(String message) {
		super(message);
	}
}
