/*
 * Supplies the Italian title and change-list text for each app version, chosen by comparing the
 * version string with fixed values through equalsIgnoreCase. Unlisted versions get a generic title
 * but a null message, so the two methods cover different sets of versions. version must be
 * non-null, because each comparison is called on it.
 */
package com.gallelor.sanitap.support.utils;

import com.gallelor.sanitap.support.MMWhatsNew;

/**
 * Implementation of a whats new message datasource
 */
public class WhatsNewDatasource implements MMWhatsNew.MMWhatsNewDatasource {
    @Override
    public String titleForVersion(String version) {
        String title;
        // Only exact matches count: "1.3" and "1.3.0" are different strings, so "1.3.0" gets the
        // generic title.
        if(version.equalsIgnoreCase("1.3")) {
            title = "SaniTap si evolve e... continuerà a farlo";
        }
        else if(version.equalsIgnoreCase("1.3.2")) {
            title ="Nuova sezione: 4 zampe";
        }
        else if(version.equalsIgnoreCase("1.4")) {
            title ="SaniTap continua ad evolversi";
        }
        else if(version.equalsIgnoreCase("1.5")) {
            title = "SaniTap - Nuova Sezione dedicata agli anziani";
        }
        else if(version.equalsIgnoreCase("1.6")) {
            title = "SaniTap - Notifiche";
        } else {
            // Any other version gets a generic heading with the version appended. For example,
            // "1.4.1" and "1.2" both have a message but no specific title.
            title = "Novità della versione " + version;
        }
        return title;
    }

    @Override
    public String messageForVersion(String version) {
        // Starts as null and stays null for versions without a message. For example, "1.3.2" has a
        // specific title but no entry here, so the method returns null for it.
        String message = null;
        if(version.equalsIgnoreCase("1.2"))
            message = "- Aggiunta la ricerca avanzata per Medici di Famiglia con la possibilità di modificare la localizzazione.\n" +
                    "- Aggiunta la ricerca avanzata fra tutte le Farmacie e la possibilità di modificare localizzazione, data e ora di ricerca.\n" +
                    "- Risoluzione di bug";
        else if(version.equalsIgnoreCase("1.3"))
            message = "- La sezione Pronto Soccorso si estende a tutta la regione.\n" +
                    "- Design della sezione Pronto Soccorso rivisto.\n" +
                    "- Bugfixes";
        else if(version.equalsIgnoreCase("1.4"))
            message = "- Nuova Sezione \"4 Zampe\": ci prendiamo cura dei nostri amici animali\n" +
                    "- La sezione Pronto Soccorso si estende a tutta la regione del Veneto\n" +
                    "- Fix di un bug che impediva di chiamare i Medici di Famiglia\n" +
                    "- Fix di un bug che impediva di registrare il proprio numero di telefono e, di conseguenza, utilizzare SaniTap\n" +
                    "- Bugfix minori";
        else if(version.equalsIgnoreCase("1.4.1"))
            message = "- Sezione Guardia Medica: aggiunti i centri di continuità assistenziale di tutta la provincia di Padova (AULSS 6 Euganea)\n" +
                    "- Migliorate le prestazioni della sezione 4 Zampe\n" +
                    "- Correzione di bug";
        else if(version.equalsIgnoreCase("1.4.2"))
            message = "- Sezione Farmacie: aggiunte le farmacie ed i relativi turni di tutta la provincia di Padova (AULSS 6 Euganea)\n" +
                    "- Correzione di bug";
        else if(version.equalsIgnoreCase("1.5"))
            message = "- La nuova sezione \"Case di Riposo\" consente di visualizzare la disponibilità dei posti letto nei centri di servizi per anziani.\n" +
                    "- Si possono effettuare ricerche per retta e/o servizi offerti.\n" +
                    "- Il Dettaglio della struttura contiene una scheda descrittiva, i riferimenti, i contatti, le rette giornaliere, i servizi offerti ed alcune foto.\n" +
                    "- Modificata la disposizione delle sezioni. Aggiunta la terza schermata dove è stata posizionata la sezione \"4 Zampe\".\n" +
                    "- Bugfix minori.";
        else if(version.equalsIgnoreCase("1.5.1"))
            message = "- Corretto un bug sulla sezione \"Case di Riposo\"";
        else if(version.equalsIgnoreCase("1.6"))
            message = "- SaniTap si arrichisce grazie alla gestione delle notifiche\n" +
                    "Uno strumento per informare i cittadini sulle questioni più importanti\n" +
                    "Queste saranno divise per categoria\n" +
                    "Possono essere segnate come lette o nascoste\n" +
                    "- Bugfix minori.";
        // Multi-line messages come back as a single string with newline characters between the
        // lines; single-item ones such as "1.5.1" have none.
        return message;
    }
}
