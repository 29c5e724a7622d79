/*
 * Holds one user's profile data and the menu entries they may open. The getters marked with
 * JavascriptInterface can be called from page script when an instance is added to a WebView as a
 * bridge; getMobileToken and getMenus lack the mark, so page script cannot reach them. checkAccess
 * is the only logic: it asks whether a menu name is in the menus list.
 */
package edu.garsatec.faeconnect.model;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Perfil {

    private Long id;
    private String nome;
    private String matricula;
    private String foto;
    private String email;
    private String twitter;
    private String facebook;
    private String linkedin;
    private String tipo;
    private String perfilBackground;
    private String mobileToken;
    private String curso;

    /**
     * No setter exists, so this list changes only through the reference getMenus returns; it
     * starts empty, so checkAccess answers false for every menu until entries are added there.
     */
    private List<String> menus = new ArrayList<String>();
    /**
     * Starts as an empty list, but setRelacionados can replace it with any list, null included.
     */
    private List<JSONObject> relacionados = new ArrayList<JSONObject>();

    /**
     * From Android 4.2 on, only methods with this annotation are visible to script in a WebView,
     * so an unannotated getter stays hidden from the page.
     */
    @JavascriptInterface
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JavascriptInterface
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @JavascriptInterface
    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    @JavascriptInterface
    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    @JavascriptInterface
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @JavascriptInterface
    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    @JavascriptInterface
    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    @JavascriptInterface
    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    @JavascriptInterface
    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @JavascriptInterface
    public String getPerfilBackground() {
        return perfilBackground;
    }

    public void setPerfilBackground(String perfilBackground) {
        this.perfilBackground = perfilBackground;
    }

    /**
     * Not annotated, so the token is readable by Java code only, never by page script.
     */
    public String getMobileToken() {
        return mobileToken;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public List<String> getMenus() {
        return menus;
    }

    /**
     * The match uses String.equals through List.contains, so it is exact and case-sensitive: with
     * menus holding "stream", checkAccess("Stream") is false.
     */
    public boolean checkAccess(String menu) {
        return getMenus().contains(menu);
    }

    @JavascriptInterface
    public List<JSONObject> getRelacionados() {
        return relacionados;
    }

    public void setRelacionados(List<JSONObject> relacionados) {
        this.relacionados = relacionados;
    }

    @JavascriptInterface
    public String getCurso() {
        return curso;
    }

    public void setCurso(String curso) {
        this.curso = curso;
    }
}
