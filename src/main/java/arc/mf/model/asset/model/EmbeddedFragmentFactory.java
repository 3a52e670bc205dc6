package arc.mf.model.asset.model;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;

import java.util.Collection;
import java.util.List;

/**
 * Makes the fragments of the embed elements of a metadata block.
 */
public class EmbeddedFragmentFactory {

	/**
	 * A fragment that keeps its embed element.
	 */
	private static class ElementFragment implements EmbeddedFragment {
		private XmlElement _e;

		ElementFragment(XmlElement e) {
			_e = e;
		}
	}

	/**
	 * One fragment per embed element; null for a null or empty list.
	 */
	public static Collection<? extends EmbeddedFragment> embedded(List<XmlElement> embedElements) throws Throwable {

		if (ListUtil.isEmpty(embedElements)) {
			return null;
		}
		return Transform.transform(embedElements, new Transformer<XmlElement, EmbeddedFragment>() {

			@Override
			protected EmbeddedFragment doTransform(XmlElement e) throws Throwable {

				return new ElementFragment(e);
			}
		});
	}
}
