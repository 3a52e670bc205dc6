package arc.mf.model.asset.export;

import arc.mf.client.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The content conversions of an export, from one MIME type to another.
 */
public class AssetTranscodes {

    private List<String[]> _pairs = new ArrayList<String[]>();

    public void add(String fromMime, String toMime) {
        _pairs.add(new String[] { fromMime, toMime });
    }

    public void describeAsXml(XmlWriter w) {
        for (String[] p : _pairs) {
            w.push("transcode");
            w.add("from", p[0]);
            w.add("to", p[1]);
            w.pop();
        }
    }
}
