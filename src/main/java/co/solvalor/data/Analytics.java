/*
 * Constant category and action strings for analytics events. ConfirmBenefitsDialog passes
 * CATEGORIA_OBTENCION with ACTION_VISITA_CUPON to MapBuilder.createEvent after a coupon request
 * succeeds.
 */
package co.solvalor.data;

public class Analytics {
    public static final String CATEGORIA_APERTURA = "Apertura de App por micrositio";
    public static final String ACTION_APERTURA = "Microsito";

    /**
     * Each CATEGORIA_ value goes in the event's category slot and each ACTION_ value in its action
     * slot, so editing a string changes the text sent with those events.
     */
    public static final String CATEGORIA_OBTENCION = "Obtencion de beneficios";
    public static final String CATEGORIA_VISITA = "Visitas por beneficio";
    public static final String CATEGORIA_VISITA_SECCION = "Visitas por seccion";
    public static final String ACTION_VISITA_CUPON = "Cupon";
    public static final String ACTION_VISITA_CATEGORIA = "Categoria";
    public static final String ACTION_VISITA_FAVORITO = "Favorito";
    public static final String ACTION_VISITA_CUPONES_USADOS = "Cupones utilizados";
    public static final String ACTION_VISITA_FAQ = "FAQ";
    public static final String ACTION_VISITA_PILARES = "Pilares";
    public static final String ACTION_VISITA_ZONA = "Zona";
    public static final String ACTION_VISITA_PROFILE = "Perfil";
    public static final String ACTION_VISITA_DESTACADOS = "Destacados";
}
