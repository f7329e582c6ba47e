/*
 * Turns a document path into a fully populated AVEDocument. A path ending in .pdf, or a folder
 * described by documentInfo.proj or documentInfo.xml, is parsed by a parser from
 * AVEDocumentParserFactory. finishDocument then adds GUI settings, the table of contents, default
 * browse and menu bars, magazine reader settings, the page transition and statistics settings.
 * parseDocument runs the build on the caller's thread; parseDocumentAsync runs it on a new thread
 * and reports back through the listener on the thread of _handler. Instance fields carry state
 * between steps: each build writes _currentDocumentType before _document, and finishDocument reads
 * both.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentDescription;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Controller in charge of XML files parsing
 */
public class AVEDocumentController {

    /**
     * Only one listener is held; setting another replaces it, and when none is set the async
     * result is dropped.
     */
    private OnAVEDocumentParsedListener _onAVEDocumentParsedListener;

    /**
     * Holds the result of the last build; in async mode it is written on the worker thread and
     * read by the runnable posted to _handler.
     */
    private AVEDocument _document;

    private Context _context;
    private String _documentPath;
    /**
     * Posted callbacks run on the thread this handler belongs to, which is fixed when the
     * controller is constructed.
     */
    private final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Filled only when a folder document is built; after a PDF file build it stays null, so
     * getReaders returns null then.
     */
    private List<Reader> _readers;

    /**
     * Set before the document parser is requested; finishDocument uses it to pick the GUI file,
     * the bar defaults and the menu bar.
     */
    private Constants.AVEDocumentType _currentDocumentType;


    /**
     * Constructor
     *
     * @param context : Context
     * @param aveDocumentPath : String
     */
    public AVEDocumentController(Context context, String aveDocumentPath) {
        _context = context;
        _documentPath = aveDocumentPath;
    }

    /**
     * Parse the document synchronously
     */
    public AVEDocument parseDocument() {
        // Any failure is logged and turned into a null return, including the NullPointerException
        // that finishDocument raises when the parser produced nothing.
        try {
            buildDocumentFromFile();
            return _document;
        } catch (Exception e) {
            Log.e("AVEDocumentController", "Exception : " + e.toString());
            return null;
        }
    }
    /**
     * Returns at once while the build runs on a new thread. On success the listener gets true and
     * the document; on any exception it gets false and null.
     */
    public void parseDocumentAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    buildDocumentFromFile();
                    // Posting moves the listener call off the worker thread onto the handler's
                    // thread, and only after the build has fully finished.
                    _handler.post(new Runnable() {
                        public void run() {
                            performAVEDocumentParsedListener(true, _document);
                        }
                    });
                } catch (Exception e) {
                    Log.e("AVEDocumentController", "Exception : " + e.toString());
                    e.printStackTrace();
                    // Failure goes through the same handler path, so listeners see success and
                    // failure on the same thread.
                    _handler.post(new Runnable() {
                        public void run() {
                            performAVEDocumentParsedListener(false, null);
                        }
                    });
                }
            }
        }
        ).start();
    }

    /**
     * Build the document
     *
     * @throws Exception
     */
    private void buildDocumentFromFile() throws Exception {
        File documentFile = new File(_documentPath);

        // The .pdf suffix test comes first, so an existing path with that suffix always takes the
        // PDF route. Otherwise an existing directory is read as a folder document, and any other
        // existing path is rejected.
        if (documentFile.exists() && _documentPath.endsWith(".pdf")) {
            // PDF Document
            buildDocumentFromPdfFile();
        } else if (documentFile.exists() && documentFile.isDirectory()) {
            // AVE Document
            buildDocumentFromAveFolder();
        } else if (documentFile.exists()) {
            throw new Exception(" document builder exception => unknown file format ! ");
        } else if (!documentFile.exists()) {
            throw new Exception(" document builder exception => file doesn't exist ! ");
        }
    }

    /**
     * Build document from a PDF file
     *
     * @throws Exception
     */
    private void buildDocumentFromPdfFile() throws Exception {
        // The type is set before parsing because finishDocument depends on it; here the parser
        // receives the PDF path itself.
        _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
        _document = AVEDocumentParserFactory.getFactory().getDocumentParser(_context, _currentDocumentType, _documentPath).parseDocument();
        finishDocument();
    }

    /**
     * Build document from folder
     *
     * @throws Exception
     */
    private void buildDocumentFromAveFolder() throws Exception {
        // Keeping the DOM lets the reader list and the document description come from a single
        // read of documentInfo.
        Document dom = AVEDocumentController.createDomParserForPath(_documentPath);
        _readers = AVEDocumentController.parseDocumentInfo(_documentPath, dom);

        // Every start reader with a file name builds a document, so when several qualify, the last
        // one in file order replaces the earlier ones. When none qualifies, _document keeps its
        // prior value; on a fresh controller that is null, which makes finishDocument throw.
        for (Reader currentReader : _readers) {

            if (currentReader.isStartReader()) {

                String readerType = currentReader.getType();
                String fileName = currentReader.getDocumentFileName();
                String tocFilePath = currentReader.getToc();

                // Only the exact type value PDF selects PDF parsing; any other value, such as pdf
                // in lower case, is treated as a magazine.
                if (readerType.contentEquals("PDF")) {
                    _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
                } else {
                    _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
                }

                // A start reader with a missing or empty file name is skipped and builds nothing.
                if (fileName == null || fileName.length() == 0 || _currentDocumentType == null) {
                    continue;
                }

                _document = AVEDocumentParserFactory.getFactory().getDocumentParser(_context, _currentDocumentType, _documentPath
                        + File.separator + fileName).parseDocument();
                // The description, type and TOC path are applied after parsing, replacing any
                // values the returned document already held.
                _document.setDocumentDescription(getDocumentDescription(dom));
                _document.setDocumentType(_currentDocumentType);
                _document.setTocPath(tocFilePath);
            }
        }
        finishDocument();
    }

    /**
     * Must run after _document and _currentDocumentType are set. It changes _document in place and
     * throws on a missing piece rather than returning a partial result.
     */
    private void finishDocument() throws Exception {
        if (_document == null) {
            throw new NullPointerException("AVEDocument is null.");
        }

        // PDF documents read gui.xml and magazines read magazine.xml from the document folder; if
        // the file is missing, the parser's values are left as they are.
        String guifileName = "gui.xml";
        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            guifileName = "magazine.xml";
        }

        if (new File(_documentPath + File.separator + guifileName).exists()) {
            AVEGuiParser guiParser = new AVEGuiParser(_document, _documentPath + File.separator + guifileName);
            guiParser.parseDocument();
        }

        // The TOC is parsed only when the path recorded from the start reader names an existing
        // file under the document folder.
        if (new File(_documentPath + File.separator + _document.getTocPath()).exists()) {
            TocContentParser tocParser = new TocContentParser(_documentPath, _documentPath + File.separator + _document.getTocPath());
            _document.setTocContent(tocParser.parseDocument());

        }
        // Layouts that got no browse bar from the GUI file get a default: a SpreadBarDescription
        // for PDF, or a StackBarDescription sized from the screen for magazines.
        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            for (Enumeration<String> e = _document.getLayoutDesc().keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                if (_document.getLayoutDesc().get(key).getBrowseBar() == null) {
                    _document.getLayoutDesc().get(key).setBrowseBar(new SpreadBarDescription());
                }
            }
        } else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {

            // The display size is read once and reused for every layout that needs a stack bar.
            Point deviceSize = DeviceUtils.getDisplaySize(_context);

            for (Enumeration<String> e = _document.getLayoutDesc().keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                LayoutDescription layoutDesc = _document.getLayoutDesc().get(key);
                if (layoutDesc.getBrowseBar() == null) {

                    int widthScreen = deviceSize.x;
                    int heightScreen = deviceSize.y;

                    if ((float) widthScreen / heightScreen < 1) {
                        //Swap dimen on portrait so the width is the longer side
                        widthScreen = deviceSize.y;
                        heightScreen = deviceSize.x;
                    }

                    // The base thumbnail is a square whose side is a quarter of the longer screen
                    // side, rounded up. On a 1080 by 1920 portrait screen the swap gives a width
                    // of 1920, so each side becomes ceil(1920 / 4) = 480.
                    int articleWidth = (int) Math.ceil(widthScreen / 4f);
                    int articleHeight = (int) Math.ceil(widthScreen / 4f);

                    // When the layout declares a positive size, one side of the square is scaled
                    // to follow the layout's aspect. A wider layout scales the height by
                    // height/width; otherwise the width is scaled by width/height. A zero or
                    // negative size keeps the square.
                    if (layoutDesc.getSize().width > 0 && layoutDesc.getSize().height > 0) {
                        double widthToHeight = layoutDesc.getSize().width / layoutDesc.getSize().height;
                        double heightToWidth = layoutDesc.getSize().height / layoutDesc.getSize().width;

                        if (widthToHeight > 1) {
                            articleHeight = (int) (articleWidth * heightToWidth);
                        } else {
                            articleWidth = (int) (articleHeight * widthToHeight);
                        }
                    }

                    // Gaps are fixed at 40, and bar position and scroll deceleration at 0; only
                    // the article width and height vary with screen and layout.
                    StackBarDescription stackBarDescription = new StackBarDescription();
                    stackBarDescription.setArticleGap(40);
                    stackBarDescription.setPageGap(40);
                    stackBarDescription.setBarPosition(0);
                    stackBarDescription.setScrollDeceleration(0);
                    stackBarDescription.setArticleWidth(articleWidth);
                    stackBarDescription.setArticleHeight(articleHeight);
                    layoutDesc.setBrowseBar(stackBarDescription);
                }
            }
        }

        // A menu bar from the GUI file takes precedence; the default for the document type is used
        // only when none was parsed.
        if (_document.getMenuBar() == null) {
            if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                _document.setMenuBar(MenuBarDescription.getDefaultPDFMenubar());
            } else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                _document.setMenuBar(MenuBarDescription.getDefaultMAGMenubar(_context));
            }
        }

        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            // Magazines always end with a maximum zoom of 5 and the default page display,
            // replacing any values from magazine.xml.
            _document.getReaderSettings().setZoomMax(5);
            _document.getReaderSettings().setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
        }

        // The document-wide transition is taken from the first page of the first layout of the
        // first article. A document without an article, layout or page makes this chain throw,
        // which fails the whole build.
        PageTransition.TransitionType transitionType = _document.getArticles().get(0).getLayouts().get(0).getPages().get(0).getTransition().getType();

        _document.setPageTransitionType(transitionType);

        // Passing null makes getStatSettings read documentInfo again. When it cannot be read, the
        // error is logged inside that method and an empty list is stored.
        _document.setStatsSettings(getStatSettings(null));
    }

    /**
     * Create a DOM document for the given path
     *
     * @param documentPath
     * @return parsed DOM document
     * @throws Exception
     */
    public static Document createDomParserForPath(String documentPath) throws Exception {
        // parse the project file
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document dom = null;
        // The .proj file is preferred, and the .xml name is used whenever it is absent. If that
        // file is missing too, the FileInputStream constructor throws FileNotFoundException to the
        // caller.
        String documentInfo = documentPath + "/documentInfo.proj";
        if (!new File(documentInfo).exists()) {
            documentInfo = documentPath + "/documentInfo.xml";
        }
        // try-with-resources closes the stream whether or not parsing succeeds.
        try (InputStream inputStream = new FileInputStream(documentInfo)) {
            dom = builder.parse(inputStream);
        }
        return dom;
    }

    /**
     * Parse the document information file
     *
     * @param documentPath
     * @return list of readers
     * @throws Exception
     */
    public static List<Reader> parseDocumentInfo(String documentPath, Document domDoc) throws Exception {
        // parse the project file
        Document dom;
        // Callers that already hold the DOM pass it to avoid a second file read; null triggers a
        // fresh parse.
        if (domDoc != null) {
            dom = domDoc;
        } else {
            dom = createDomParserForPath(documentPath);
        }
        Element root = dom.getDocumentElement();

        List<Reader> readers = new ArrayList<Reader>();
        // Only the first readers element is used; if there is none, item(0) yields null and the
        // call throws.
        NodeList readersNode = root.getElementsByTagName("readers").item(0).getChildNodes();
        // Every child node of that element, whatever its node type, becomes one Reader, and the
        // list keeps document order.
        for (int i = 0; i < readersNode.getLength(); i++) {
            Node readerNode = readersNode.item(i);
            Reader reader = new Reader();
            reader.setId(Constants.attributeValue(readerNode, "id"));
            reader.setType(Constants.attributeValue(readerNode, "type"));
            reader.setDocumentFileName(Constants.attributeValue(readerNode, "fileName"));
            reader.setOrientation(Constants.attributeValue(readerNode, "orientations"));
            // This flag decides which reader builds the document and which reader supplies the
            // TOC.
            reader.setStartReader(Constants.parseBoolean(Constants.attributeValue(readerNode, "startReader")));
            reader.setToc(Constants.attributeValue(readerNode, "toc"));
            NodeList readerNodeChilds = readerNode.getChildNodes();
            int childsLength = readerNodeChilds.getLength();
            for (int j = 0; j < childsLength; ++j) {
                Node readerNodeChild = readerNodeChilds.item(j);

                // Each profiles child adds one profile per child node, keyed by its id attribute
                // parsed as an int.
                if (readerNodeChild.getNodeName().equals("profiles")) {
                    NodeList profileNodes = readerNodeChild.getChildNodes();
                    int profileNodesLength = profileNodes.getLength();
                    for (int k = 0; k < profileNodesLength; ++k) {
                        Node profileNode = profileNodes.item(k);
                        int profileID = Constants.parseInt(Constants.attributeValue(profileNode, "id"));
                        String profileName = Constants.attributeValue(profileNode, "name");
                        reader.addProfile(profileID, profileName);
                    }
                } else if (readerNodeChild.getNodeName().equals("link")) {
                    // A new map for each link element collects source-to-target pairs; a repeated
                    // source keeps its last target.
                    Map<String, String> linksMap = new HashMap<String, String>();

                    NodeList linkNodes = readerNodeChild.getChildNodes();
                    int linkNodesLength = linkNodes.getLength();
                    for (int k = 0; k < linkNodesLength; ++k) {
                        Node linkNode = linkNodes.item(k);
                        String linkSource = Constants.attributeValue(linkNode, "source");
                        String linkTarget = Constants.attributeValue(linkNode, "target");
                        linksMap.put(linkSource, linkTarget);
                    }

                    // The link element's own target attribute labels the whole map when it is
                    // added to the reader.
                    String linksMapTarget = Constants.attributeValue(readerNodeChild, "target");
                    reader.addLinks(linksMapTarget, linksMap);
                }

            }
            readers.add(reader);
        }

        return readers;
    }

    /**
     * Parse the table of content file
     *
     * @param documentPath
     * @return
     */
    public static TocContent parseTocFile(String documentPath) {
        // A toc.xml at the folder root wins; documentInfo is consulted only when that file is
        // absent.
        File documentFile = new File(documentPath + File.separator + "toc.xml");

        if (documentFile.exists()) {
            TocContentParser tocParser = new TocContentParser(documentPath, documentPath + File.separator + "toc.xml");
            return tocParser.parseDocument();
        } else {
            try {
                Document dom = createDomParserForPath(documentPath);
                List<Reader> readers = parseDocumentInfo(documentPath, dom);

                // Returns the TOC of the first start reader whose toc file exists, passing over
                // start readers whose file is missing.
                for (Reader currentReader : readers) {

                    if (currentReader.isStartReader()) {
                        String tocFilePath = currentReader.getToc();
                        if (new File(documentPath + File.separator + tocFilePath).exists()) {
                            TocContentParser tocParser = new TocContentParser(documentPath, documentPath + File.separator + tocFilePath);
                            return tocParser.parseDocument();
                        }
                    }
                }
            } catch (Exception e) {
                // Read and parse failures are logged and fall through to the null return, so
                // callers must handle null.
                Log.e("AVEDocumentControler.parseTocFile", "" + e);
            }
        }

        return null;
    }

    /**
     * Get the document description from the DOM parser
     *
     * @param dom
     * @return
     */
    private AVEDocumentDescription getDocumentDescription(Document dom) {
        AVEDocumentDescription documentDescription = null;

        try {
            // A null DOM, as passed by the public getDocumentDescription, means documentInfo is
            // read from disk again on every call.
            if (dom == null) {
                dom = createDomParserForPath(_documentPath);
            }

            NodeList documentNodes = dom.getDocumentElement().getElementsByTagName("document");

            // The description is created before the document element is checked, so a file without
            // one yields an empty description rather than null. Null comes back only when reading
            // or parsing throws before this point.
            documentDescription = new AVEDocumentDescription();

            // Only the first document element is read. A field tag that appears twice keeps its
            // last value, and unknown tags are ignored.
            if (documentNodes.getLength() > 0) {
                Node documentNode = documentNodes.item(0);

                NodeList nodesList = documentNode.getChildNodes();

                for (int i = 0; i < nodesList.getLength(); i++) {
                    Node childNode = nodesList.item(i);
                    String nodeName = childNode.getNodeName();
                    // getTextContent returns all text under the child, including the text of
                    // nested elements.
                    String nodeContent = childNode.getTextContent();

                    if (nodeName.contentEquals("title")) {
                        documentDescription.setTitle(nodeContent);
                    } else if (nodeName.contentEquals("cover")) {
                        documentDescription.setCoverPath(nodeContent);
                    } else if (nodeName.contentEquals("author")) {
                        documentDescription.setAuthor(nodeContent);
                    } else if (nodeName.contentEquals("bookId")) {
                        documentDescription.setBookID(nodeContent);
                    } else if (nodeName.contentEquals("publisher")) {
                        documentDescription.setPublisher(nodeContent);
                    } else if (nodeName.contentEquals("creator")) {
                        documentDescription.setCreator(nodeContent);
                    } else if (nodeName.contentEquals("freeText")) {
                        documentDescription.setFreeText(nodeContent);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("AVEDocumentController", "getDocumentDescription " + e.toString());
            e.printStackTrace();
        }

        return documentDescription;
    }

    /**
     * Turns one stats element into settings; implementations are registered in sMapStatSettings
     * under the value of their type attribute.
     */
    protected interface ProcessSettings {
        StatSettings process(Element element);
    }

    // Map types of items with XML processing decoder
    protected static HashMap<String, ProcessSettings> sMapStatSettings = new HashMap<String, AVEDocumentController.ProcessSettings>();

    static {

        // Xiti
        sMapStatSettings.put("2", new ProcessSettings() {

            @Override
            public StatSettings process(Element element) {
                // Attributes absent from the element stay empty strings, so a settings object is
                // always built.
                String siteId = "";
                String subdomain = "";
                String subSiteId = "";
                String pagePattern = "";
                if (element.hasAttribute("siteId")) {
                    siteId = element.getAttribute("siteId");
                }
                if (element.hasAttribute("subDomain")) {
                    subdomain = element.getAttribute("subDomain");
                }
                if (element.hasAttribute("subsiteId")) {
                    subSiteId = element.getAttribute("subsiteId");
                }
                if (element.hasAttribute("pagePattern")) {
                    pagePattern = element.getAttribute("pagePattern");
                }
                // Values reach the constructor in the order subdomain, siteId, subSiteId,
                // pagePattern, which differs from the order they are read in.
                XitiStatSettings settings = new ATXitiStatSettings(subdomain, siteId, subSiteId, pagePattern);
                parseCommon(settings, element);

                return settings;
            }
        });

        // Google
        sMapStatSettings.put("4", new ProcessSettings() {

            @Override
            public StatSettings process(Element element) {
                String accountId = "";
                String pagePattern = "";
                if (element.hasAttribute("accountId")) {
                    accountId = element.getAttribute("accountId");
                }

                if (element.hasAttribute("pagePattern")) {
                    pagePattern = element.getAttribute("pagePattern");
                }

                GoogleStatSettings settings = new GoogleStatSettings(accountId, pagePattern);
                // Both processors call parseCommon last, so the issue id is set the same way for
                // each type.
                parseCommon(settings, element);
                return settings;
            }
        });
    }

    /**
     * Sets the issue id shared by every stats type, using an empty string when the issueId
     * attribute is absent.
     */
    private static void parseCommon(StatSettings settings, Element element) {
        String issueId = "";
        if (element.hasAttribute("issueId")) {
            issueId = element.getAttribute("issueId");
        }

        settings.setIssueId(issueId);
    }

    /**
     * Get the Stat description from the DOM parser
     *
     * @param dom
     * @return
     */
    private List<StatSettings> getStatSettings(Document dom) {
        // Collects one entry per stats element whose type attribute is a key of sMapStatSettings,
        // in document order. Elements without a type, or with another value, are skipped.
        List<StatSettings> statSettings = new ArrayList<StatSettings>();

        try {
            if (dom == null) {
                dom = createDomParserForPath(_documentPath);
            }

            NodeList statsNodes = dom.getDocumentElement().getElementsByTagName("stats");

            for (int i = 0; i < statsNodes.getLength(); i++) {
                Element statsElement = (Element) statsNodes.item(i);
                if (statsElement.hasAttribute("type")) {
                    String type = statsElement.getAttribute("type");
                    if (sMapStatSettings.containsKey(type)) {
                        ProcessSettings p = sMapStatSettings.get(type);
                        statSettings.add(p.process(statsElement));
                    }
                }
            }
        } catch (Exception e) {
            // On a failure partway through, entries already processed are kept and returned, and
            // the remaining elements are left out.
            Log.e("AVEDocumentController", "getStatDescription " + e.toString());
            e.printStackTrace();
        }

        return statSettings;
    }

    /**
     * Get the document description
     *
     * @return
     */
    public AVEDocumentDescription getDocumentDescription() {
        // Always reads documentInfo afresh, independent of any earlier parse.
        return getDocumentDescription(null);
    }

    /**
     * Get a list of readers
     *
     * @return
     */
    public List<Reader> getReaders() {
        return _readers;
    }

    /**
     * Listener notified when the document has been parsed
     */
    public interface OnAVEDocumentParsedListener {
        /**
         * status is true with the built document on success, and false with null on failure.
         */
        void onAVEDocumentParsed(final boolean status, final AVEDocument aveDocument);
    }

    public void setOnDocumentParsedListener(OnAVEDocumentParsedListener onAVEDocumentParsedListener) {
        _onAVEDocumentParsedListener = onAVEDocumentParsedListener;
    }

    public void performAVEDocumentParsedListener(final boolean status, final AVEDocument aveDocument) {
        // With no listener registered, the notification is skipped without any error.
        if (_onAVEDocumentParsedListener != null) {
            _onAVEDocumentParsedListener.onAVEDocumentParsed(status, aveDocument);
        }
    }

}
