/*
 * Stand-in for a part of the host: Robolectric runs Android's classes on the JVM, which lacks
 * Android's native Expat parser behind android.util.Xml. This shadow (registered in
 * src/test/resources/robolectric.properties) hands android.util.Xml's SAX parse, which RssReader
 * calls, to the JDK's namespace-aware SAX parser.
 */
package stubhost;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(in));
    }
}
