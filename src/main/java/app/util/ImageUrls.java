/*
 * Resolves images for flags, drivers and teams. Flags come from bundled assets through
 * loadDrawable, with a packaged drawable as fallback. Driver, team and other images are built as
 * remote URLs. For a driver photo, driverPhotoKey turns the name into a lowercase key, and
 * isKnownDriver checks that key against the shared MainActivity.driverPhotoKeys array.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.MainActivity;

/**
 * Provides urls for various images,
 *
 */

public abstract class ImageUrls {

    public static Drawable flagDrawable(String nationality, AssetManager assets, Context context) {
        if (nationality == null) return context.getResources().getDrawable(R.drawable.flag);
        // The nationality becomes a lowercase asset name with spaces as underscores, so "New
        // Zealand" maps to flags/new_zealand.png. A missing asset falls back to the packaged flag.
        Drawable flagDrawable = loadDrawable("flags/" + nationality.toLowerCase().replaceAll(" ", "_") + ".png", assets);
        return flagDrawable != null ? flagDrawable : context.getResources().getDrawable(R.drawable.flag);

    }

    public static String driverPhotoUrl(String driverName, AssetManager assets, Context context, boolean local) {
        // A fixed set of five names always gets the placeholder, or null when local is set, before
        // any key lookup.
        if (driverName.equalsIgnoreCase("Michael Andretti") ||
                driverName.equalsIgnoreCase("Nelsinho Piquet") ||
                driverName.equalsIgnoreCase("Lucien Bianchi") ||
                driverName.equalsIgnoreCase("Jos Verstappen") ||
                driverName.equalsIgnoreCase("Jan Magnussen")

                )
            return local ? null : "https://files.example/app/F1/f1_fotos/drivers/" + "no_photo.jpg";
        String name = driverPhotoKey(driverName);
        // Only keys found in MainActivity.driverPhotoKeys get a photo URL. Unknown keys get null
        // when local is true, otherwise the placeholder.
        return isKnownDriver(name) ? ("https://files.example/app/F1/f1_fotos/drivers/" + name + ".jpg") :
                (local ? null : "https://files.example/app/F1/f1_fotos/drivers/" + "no_photo.jpg");
    }

    /** The photo key of a driver's full name, as driverPhotoUrl looks it up in MainActivity.driverPhotoKeys. */
    public static String driverPhotoKey(String driverName) {
        // A parenthetical at the end is cut off, and the last word, lowercased, becomes the key:
        // "Aa Bb (X)" gives "bb".
        if (driverName.contains("(")) {
            driverName = driverName.substring(0, driverName.indexOf("(")).trim();
        }
        String[] words = driverName.toLowerCase().split(" ");
        String name = driverName.toLowerCase();
        if (words.length > 1) {
            name = words[words.length - 1];
        }
        if (driverName.equalsIgnoreCase("Jolyon Palmer"))
            name = "palmer_jolyon";
        else if (driverName.equalsIgnoreCase("Mick Schumacher"))
            name = "schumacher_mi";
        else if (driverName.equalsIgnoreCase("Nyck de Vries"))
            name = "de_vries";
        else if (name.equalsIgnoreCase("schumacher") || name.equalsIgnoreCase("senna") || name.equalsIgnoreCase("hill") ||
                name.equalsIgnoreCase("villeneuve") || name.equalsIgnoreCase("rosberg") || name.equalsIgnoreCase("fittipaldi"))
            name += "_" + words[0].substring(0, 1);
        return name;
    }

    /**
     * Only fileName shapes the URL; the other arguments are not read.
     */
    public static String drawableUrl(String fileName, AssetManager assets, Context context, boolean b) {
        return "https://files.example/app/F1/f1_fotos/drawable/" + fileName;
    }

    public static String drawable2017Url(String fileName, AssetManager assets, Context context, boolean b) {
        return "https://files.example/app/F1/f1_fotos/drawable2017/" + fileName;
    }

    public static String teamLogoUrl(String teamName, AssetManager assets, Context context) {
        // Everything after the first hyphen is dropped, then the name is lowercased with spaces as
        // underscores: "Aa Bb-Cc" gives aa_bb.jpg.
        String[] parts = teamName.split("-");
        return "https://files.example/app/F1/f1_fotos/teams/" + (parts.length > 1 ? parts[0] : teamName).toLowerCase().replaceAll(" ", "_") + ".jpg";
    }

    /**
     * Returns null on any failure, including a missing asset, and flagDrawable then uses its
     * fallback.
     */
    public static Drawable loadDrawable(String drawableFileName, AssetManager assets) {
        Drawable drawable;
        try {
            InputStream ims = assets.open(drawableFileName);
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A case-insensitive linear scan. It returns false while driverPhotoKeys is null.
     */
    public static boolean isKnownDriver(String photoKey) {
        if (MainActivity.driverPhotoKeys != null) {
            int i = 0;
            int len = MainActivity.driverPhotoKeys.length;
            while (i < len) {
                if (MainActivity.driverPhotoKeys[i].equalsIgnoreCase(photoKey)) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

}
