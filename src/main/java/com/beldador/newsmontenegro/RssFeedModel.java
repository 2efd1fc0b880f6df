/*
 * Holds one feed item. The adapter shows title, date, description, source and image, stores link
 * and source_id as view tags, and uses capcoada and the_cat to choose layouts and the live refresh
 * key.
 */
package com.beldador.newsmontenegro;

public class RssFeedModel {
    public String title, link, description, date;
    public String image, source, source_id, capcoada, the_cat;
    public boolean cuimagine, mrec;

    /**
     * The argument order differs from the field order: cuimagine comes before the_cat.
     */
    public RssFeedModel(String title, String link, String description, String date, String image, String source, String source_id, String capcoada, boolean cuimagine, String the_cat, boolean mrec) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.date = date;
        this.image = image;
        this.source = source;
        this.source_id = source_id;
        this.capcoada = capcoada;
        this.cuimagine = cuimagine;
        this.the_cat = the_cat;
        this.mrec = mrec;
    }
}
