/*
 * Shows one asset reference restricted to a document type and lets the user set it by dragging an
 * AssetRef onto it. The container holds either an empty drop target or a read-only form of the
 * asset's matching metadata document with a small close image that clears it. The value is the
 * asset id, or -1 when there is none. Setting or restoring an asset loads its template metadata
 * asynchronously, and the result callback rebuilds the container. It then notifies state
 * listeners, the owning form and item listeners. The drop handler is registered again after each
 * rebuild.
 */
package arc.gui.form;

import arc.gui.form.xml.XmlForm;
import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.colour.RGBA;
import arc.gui.gwt.dnd.DropCheck;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropListener;
import arc.gui.gwt.style.StyleDeclaration;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.HTML;
import arc.gui.gwt.widget.image.Image;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.style.Display;
import arc.gui.gwt.widget.window.Window;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDefinition;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmbeddedAssetGui extends ContainerWidget {

	public static final int DEFAULT_HEIGHT = 90;

	public static final int DEFAULT_WIDTH = 130;

	/**
	 * Used both as the IsNotValid reason and as the reasonForIssue text.
	 */
	private static final String MISSING_REASON = "A required asset reference is missing";
	
	/**
	 * Styles are keyed by the inner classes: the empty target gets a dashed, rounded grey border
	 * and the in-use target a thin dotted one.
	 */
	public static final StyleDeclaration STYLES = new StyleDeclaration() {

		@Override
		protected void declaration() {

			StyleRegistry.register(AssetEmptyDropTarget.class).setMargin(4)
					.setMarginBottom(8)
					.setBorder(5, Style.BorderStyle.DASHED, RGB.GREY_999)
					.setBorderRadius(12).setTextAlign(Style.TextAlign.CENTER)
					.setVerticalAlign(Style.VerticalAlign.MIDDLE)
					.setFontStyle(Style.FontStyle.ITALIC)
					.setDisplay(Display.INLINE_BLOCK);

			StyleRegistry.register(AssetInUseDropTarget.class).setMargin(4)
					.setMarginBottom(8)
					.setBorder(1, Style.BorderStyle.DOTTED, RGB.GREY_999)
					.setTextAlign(Style.TextAlign.CENTER)
					.setVerticalAlign(Style.VerticalAlign.MIDDLE)
					.setDisplay(Display.INLINE_BLOCK);

			StyleRegistry.register(AssetDropTargetLabel.class)
					.setTextAlign(Style.TextAlign.CENTER)
					.setVerticalAlign(Style.VerticalAlign.MIDDLE)
					.setDisplay(Display.INLINE_BLOCK).setFontSize(12);

		}
	};

	private class AssetDropTargetLabel extends HTML {

		public AssetDropTargetLabel(String html) {
			super(html);
			setWidth100();
		}

	}

	private class AssetInUseDropTarget extends SimplePanel {

	}

	/**
	 * Keeps two labels and shows one at a time: the drop prompt naming the document type while
	 * enabled, or "No value." while disabled.
	 */
	private class AssetEmptyDropTarget extends SimplePanel {

		AssetDropTargetLabel _dropMsg;

		AssetDropTargetLabel _emptyMsg;

		public AssetEmptyDropTarget(String docDef) {
			setSize(125, 85);
			_dropMsg = new AssetDropTargetLabel("Drop an asset with a " + docDef
					+ " document here.");
			_emptyMsg = new AssetDropTargetLabel("No value.");
			add(_emptyMsg);
		}

		public void setEmpty() {
			clear();
			add(_emptyMsg);
		}

		public void setTarget() {
			clear();
			add(_dropMsg);
		}
	}

	private String _docType;

	private AssetRef _asset;

	private AssetInUseDropTarget _inUseTarget = new AssetInUseDropTarget();

	private HorizontalPanel _container = new HorizontalPanel();

	private AssetEmptyDropTarget _emptyTarget;

	/**
	 * -1 means the widget started without an asset; changed() and reset() compare against it.
	 */
	private long _initialId = -1L;

	private StateChangeListenerRegistry _stateListeners = new StateChangeListenerRegistry();

	private boolean _enabled;

	private boolean _mandatory;

	/**
	 * A single copy, scaled to at most 10x10, is added to and removed from the container as assets
	 * come and go.
	 */
	private Image _closeImage = Window.CLOSE_IMAGE.copyNoLargerThan(10, 10);

	private Collection<FormItemListener<Long>> _itemListeners = new ArrayList<FormItemListener<Long>>();

	private Form _form;

	public EmbeddedAssetGui(String docType, long id, boolean mandatory, Form form) {

		_form = form;
		_initialId = id;
		_docType = docType;
		_mandatory = mandatory;

		// The close image's handlers are added once; addClearWidget only places the image.
		_closeImage.addMouseOverHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				_closeImage.setBorder(1, RGB.BLACK);
			}
		});
		_closeImage.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				_closeImage.setBorder(1, RGBA.GREY);
			}
		});
		_closeImage.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent clickEvent) {
				clear();
			}
		});

		// _enabled starts false, so setEnabled(false) on the id path returns at once and creates
		// no empty target. The container stays empty until load's callback fills it.
		if (id == -1) {
			setEmptyTarget();
			setEnabled(true);
		} else {
			_asset = new AssetRef(id);
			setEnabled(false);
			load();
		}
		addDropTarget();
		initWidget(_container);
	}

	/**
	 * Refuses drops while disabled or for anything other than an AssetRef. An unresolved reference
	 * starts resolving and gets a MAYBE answer with a message. A resolved one is accepted only if
	 * its metadata holds the document type.
	 */
	private DropCheck checkCanDrop(Object data) {

		if (!_enabled) {
			return DropCheck.CANNOT;
		}
		if (data instanceof AssetRef == false) {
			return DropCheck.CANNOT;
		}
		AssetRef assetRef = (AssetRef) data;
		if (assetRef.needToResolve()) {
			assetRef.resolve();
			return new DropCheck(Fuzzy.MAYBE, "Checking asset ...");
		}
		Asset referent = assetRef.referent();

		if (hasDocType(referent)) {
			return DropCheck.CAN;
		}

		return DropCheck.CANNOT;
	}

	private boolean hasDocType(Asset asset) {

		if (asset == null) {

			return false;
		}
		XmlElement meta = asset.meta();
		if (meta == null) {
			return false;
		}
		// The metadata must have a child element named exactly _docType.
		return meta.element(_docType) != null;
	}

	/**
	 * Takes only the first dropped item, and the document type is checked only in checkCanDrop,
	 * not here.
	 */
	private void drop(List<Object> data, DropListener listener) {
		if (!_enabled) {
			listener.dropped(DropCheck.CANNOT);
			return;
		}
		if (ListUtil.isEmpty(data)) {
			listener.dropped(DropCheck.CANNOT);
			return;
		}

		Object datum = data.get(0);
		if (!(datum instanceof AssetRef)) {
			listener.dropped(DropCheck.CANNOT);
			return;
		}
		_asset = (AssetRef) datum;
		listener.dropped(DropCheck.CAN);
		load();
	}

	private void load() {
		// For each definition whose type equals _docType, the container is emptied and refilled,
		// so if several match, the last one stays shown. A null or empty list returns without
		// notifying anyone. Otherwise listeners are notified even when nothing matched.
		_asset.templateMetadata().then(
				new FutureResult<List<MetadataDefinition>>() {

					@Override
					public void result(List<MetadataDefinition> list)
							throws Throwable {

						if (ListUtil.isEmpty(list)) {
							return;
						}
						for (MetadataDefinition md : list) {

							if (md.type().equals(_docType)) {
								Form form = XmlForm.formFor(
										FormEditMode.READ_ONLY, md.root());
								_container.removeAll();
								_inUseTarget.setContent(form.gui());
								_container.add(_inUseTarget);
								// isReadOnly() means disabled, so the close image appears only if
								// the widget is enabled when the metadata arrives.
								if (!isReadOnly()) {
									addClearWidget(_container);
								}
								// Registered again because the container's contents were just
								// replaced.
								addDropTarget();
							}
						}
						notifyOfItemChange();
					}

				});
	}

	private void addDropTarget() {

		makeDropTarget(new DropHandler() {

			@Override
			public DropCheck checkCanDrop(Object data) {
				return EmbeddedAssetGui.this.checkCanDrop(data);
			}

			@Override
			public void drop(BaseWidget target, List<Object> data,
					DropListener listener) {
				EmbeddedAssetGui.this.drop(data, listener);
			}
		});

	}

	public boolean changed() {
		// Compares the current id, or -1, with the initial id; clearing a widget that started
		// empty is not a change.
		return value() != _initialId;
	}

	public long value() {
		if (_asset == null) {
			return -1;
		} else {
			return _asset.id();
		}
	}

	public void addChangeListener(StateChangeListener listener) {
		_stateListeners.add(listener);
	}

	public void removeChangeListener(StateChangeListener listener) {
		_stateListeners.remove(listener);
	}

	public boolean enabled() {
		return _enabled;
	}

	public void setEnabled(boolean enable) {
		// Returns early on no change, which also skips creating the empty target.
		if (_enabled == enable) {
			return;

		}
		_enabled = enable;
		if (_emptyTarget == null) {
			_emptyTarget = new AssetEmptyDropTarget(_docType);
		}
		// Only the empty target's label changes; a shown asset and its close image stay as they
		// are.
		if (_enabled) {
			_emptyTarget.setTarget();

		} else {
			_emptyTarget.setEmpty();
		}
	}

	public boolean isReadOnly(FormEditMode mode) {
		return !enabled();
	}

	/**
	 * Invalid only when the reference is mandatory and no asset is set.
	 */
	public Validity valid() {
		if (haveInvalidValue()) {
			return new IsNotValid(MISSING_REASON);
		}
		return IsValid.INSTANCE;
	}

	/**
	 * Restoring a non-empty initial id reloads its metadata asynchronously, so the display updates
	 * only when load's callback runs.
	 */
	public void reset() {
		if (_initialId == -1) {
			clear();
		} else {
			_asset = new AssetRef(_initialId);
			load();
		}
	}

	public boolean hasSomeValue() {
		// An AssetRef whose id is -1 also counts as no value.
		return _asset != null && _asset.id() != -1;
	}

	public boolean haveMissingMandatory() {
		return _mandatory && value() == -1;
	}

	public boolean haveInvalidValue() {
		return _mandatory && value() == -1;
	}

	public boolean hasBeenModified() {
		return changed();
	}

	/**
	 * The asset is dropped before listeners are told, so they read -1. The drop handler is
	 * registered again after the container is rebuilt.
	 */
	public void clear() {
		_asset = null;
		setEmptyTarget();
		removeClearWidget(_container);
		notifyOfItemChange();
		addDropTarget();
	}

	private void setEmptyTarget() {

		if (_emptyTarget == null) {
			_emptyTarget = new AssetEmptyDropTarget(_docType);
		}
		_container.removeAll();
		_container.add(_emptyTarget);
	}

	public String reasonForIssue() {
		if (haveInvalidValue()) {
			return MISSING_REASON;
		}
		return null;
	}

	private void addClearWidget(final ContainerWidget container) {
		// Places the close image 2 pixels above the container's top edge.
		_closeImage.setTop(container.top() - 2);
		_closeImage.setPadding(1);
		_closeImage.setBorder(1, RGBA.GREY);
		_closeImage.setBorderRadius(2);
		_closeImage.setToolTip("Remove asset reference");
		container.add(_closeImage);
	}

	private void removeClearWidget(ContainerWidget container) {
		container.remove(_closeImage);
	}

	private boolean isReadOnly() {
		return isReadOnly(FormEditMode.READ_ONLY);
	}

    public void addFormItemListener(FormItemListener<Long> formItemListener) {
        _itemListeners.add(formItemListener);
    }

    public void removeFormItemListener(FormItemListener formItemListener) {
        _itemListeners.remove(formItemListener);
    }

    /**
     * Tells the form to resize because the shown content changed size. Item listeners get a null
     * item, which AssetReferenceField replaces with itself.
     */
    private void notifyOfItemChange() {
		_stateListeners.changed();
		_form.notifyOfFieldResize();
		for (FormItemListener<Long> listener : _itemListeners) {
			listener.itemValueChanged(null);
		}
	}
}
