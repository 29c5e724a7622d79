package edu.garsatec.faeconnect.js;

/**
 * Recebe notificacoes do webview quando uma pagina terminou de carregar 
 * os dados. Usados para popular Listas.
 * 
 */
public interface LoadingContentListener {

	/**
	 * Called through ServiceProvider.onLoadContentEnd when the page says its content has loaded.
	 */
	void loadContentComplete();
}
