package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class for AVE File Parsers.
 */
public abstract class AVEDocumentParser extends DefaultHandler {

    /**
     * aveDocument parsed.
     */
    protected AVEDocument _aveDocument;
    /**
     * path of the folder containing the document XML file.
     */
    protected String _documentPath;
    /**
     * application context.
     */
    protected Context _context;
    /**
     * path of the document XML file.
     */
    private String _documentXMLPath;
    /**
     * path for the folder containing the fonts.
     */
    protected String _fontFolderPath = null;
    /**
     * Map for fonts.
     */
    protected HashMap<String, Typeface> _fonts = null;

    /**
     * load the fonts for the document parsed.
     */
    private void loadFonts() {
        _fontFolderPath = _documentPath + "/fonts/";
        File fontFolder = new File(_fontFolderPath);
        if (!fontFolder.exists()) {
            _fontFolderPath = null;
        } else {
            _fonts = new HashMap<String, Typeface>();
            String[] files = fontFolder.list();
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    try {
                        _fonts.put(files[i], Typeface.createFromFile(_fontFolderPath + files[i]));
                    } catch (Exception e) {
                        Log.e("AveDocumentParser", "can not load font " + _fontFolderPath + files[i]);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Get the path of the font file matching the given name.
     *
     * @param fontName fontName (String)
     * @return path of fontFile (String)
     */
    @SuppressLint("DefaultLocale")
    protected String getFontPath(String fontName) {
        if (_fonts != null) {
            String path = "";
            ArrayList<String> match = new ArrayList<String>();
            Iterator<String> i = _fonts.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                String simpleKey = key.replace(".ttf", "").replace(".otf", "").replace("-Pro", "").replace("-pro", "");
                if (simpleKey.equalsIgnoreCase(fontName)) {
                    path = _fontFolderPath + key;
                    break;
                } else if (simpleKey.toLowerCase().startsWith(fontName.toLowerCase())) {
                    match.add(key);
                }
            }
            if (StringUtils.isNullOrEmpty(path) && !match.isEmpty()) {
                if (match.size() == 1) {
                    path = _fontFolderPath + match.get(0);
                } else {
                    path = _fontFolderPath + match.get(0);
                }
            }
            return path;
        }
        return "";
    }

    /**
     * Constructor.
     *
     * @param context         (Context)
     * @param documentXMLPath (String)
     */
    public AVEDocumentParser(Context context, String documentXMLPath) {

        _documentXMLPath = documentXMLPath;
        File file = new File(documentXMLPath);

        _documentPath = file.getParent();

        _context = context.getApplicationContext();

        loadFonts();
    }

    /**
     * Parse a Document File.
     *
     * @return the document parsed.
     */
    public AVEDocument parseDocument() {
        try (InputStream in = new FileInputStream(_documentXMLPath)) {
            return parseDocument(in);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AVEDocumentParser", "FileNotFoundException : " + _documentPath);
        }
        return null;
    }

    /**
     * Parse a Document File.
     *
     * @param in (InputStream)
     * @return the document parsed, or null when the parse fails.
     */
    private AVEDocument parseDocument(InputStream in) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            parser.parse(in, this);
        } catch (Exception e) {
            Log.e("AVEDocumentParser", "Parse error : " + e.toString());
            e.printStackTrace();
            return null;
        }
        return _aveDocument;
    }


    /**
     * Get the Current Page.
     *
     * @return currentPage (Page)
     */
    public abstract Page getCurrentPage();

    /**
     * Get the Current Article Index.
     *
     * @return currentArticleIndex (int)
     */
    public abstract int getCurrentArticleIndex();

    /**
     * Get the Current Page Index In Article.
     *
     * @return currentPageIndexInArticle (int)
     */
    public abstract int getCurrentPageInArticleIndex();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        _aveDocument = new AVEDocument(_documentPath);
    }

    /**
     * Register the Anchor.
     *
     * @param anchor
     */
    public void registerAnchor(Anchor anchor, Page page) {
        anchor.setArticleIndex(getCurrentArticleIndex());
        anchor.setPageIndexInArticle(getCurrentPageInArticleIndex());
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }

}
