package com.tortato.koora_news_ar.models.post;

// A WordPress field given as {"rendered": "..."}.
public class Rendered {

    public String rendered;

    public String getRendered() {
        return rendered;
    }
}
