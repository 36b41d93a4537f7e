package app.ui;

/**
 * Where ChatRouter.route sends a phrase: a chat (ChatNavigation), back to the user with a
 * question (PhraseRequest), or nowhere, with the reason (NoReason).
 */
public abstract class RouteResult {
}
