/*
 * Builds a window that steps through a list of pages. The window holds an optional header, a strip
 * of page-title tabs, a content area for the shown page (optionally framed by common top and
 * bottom widgets), an optional footer and a button bar. Previous, Next and tab clicks all go
 * through setCurrentPage, which redraws the tabs, swaps the page widget, refreshes button state
 * and then calls exit on the old page and enter on the new one. Pages report validity changes back
 * through the WizardPageListener callbacks, and the final action stays enabled only while every
 * page is valid. Finishing runs the page futures and then the subclass's execute() with the window
 * busy; a true result closes the window, and the close listener then tells each WizardListener
 * whether the wizard finished or was cancelled.
 */
package arc.gui.gwt.widget.wizard;

import arc.gui.InterfaceComponent;
import arc.gui.gwt.theme.ThemeRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.HTML;
import arc.gui.gwt.widget.button.Button;
import arc.gui.gwt.widget.button.ButtonBar;
import arc.gui.gwt.widget.button.ButtonBarWithStatus;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.gui.gwt.widget.panel.VerticalSplitPanel;
import arc.gui.gwt.widget.window.WindowCloseListener;
import arc.gui.window.BusyCancelHandler;
import arc.gui.window.Window;
import arc.gui.window.WindowProperties;
import arc.mf.client.future.AnyFutureResult;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.Execute;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.Validity;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-page wizard shown in its own window. While the pages and the
 * wizard execute, the window is block-disabled via setBusy() and cleared
 * again once the execution completes.
 */
public abstract class Wizard implements InterfaceComponent, WizardPageListener
{
	/**
	 * Font size applied to every page-title tab in the navigation strip.
	 */
	public final static int HEADER_FONT_SIZE = 11;

	/**
	 * Busy text shown while finishing unless setExecuteMessage replaces it.
	 */
	public final static String DEFAULT_EXECUTE_MESSAGE = "Executing..";


	private String _title;

	private List<WizardPage> _pages;
	/**
	 * Index of the shown page; -1 until a page is first shown, and again after the last page is
	 * removed.
	 */
	private int _idx;
	private Window _owner;
	/**
	 * The real window, created by init, so every method that touches it needs init to have run
	 * first.
	 */
	private arc.gui.gwt.widget.window.Window _win;
	
	private VerticalPanel _vp;
	/**
	 * _navParent is the fixed strip; _nav is the tab panel inside it, replaced on each redraw.
	 */
	private ContainerWidget _navParent;
	private HorizontalPanel _nav;
	/**
	 * Holds only the shown page's widget, swapped by setPageWidget.
	 */
	private SimplePanel _cp;
	
	private Button _prev;
	private Button _cancel;
	private Button _next;
	private Button _execute;
	private String _finalActionName;
	/**
	 * Set only when execution yields true; the close listener reads it to choose between finish
	 * and cancel notification.
	 */
	private boolean _finished;
	
	/**
	 * When true, Next is enabled on any page but the last, even if the shown page is invalid.
	 */
	private boolean _alwaysAllowNavigation;
	private ButtonBarWithStatus _bb;
	private BaseWidget _header, _footer;
	private String _executeMessage;
	
	/**
	 * Created lazily by addListener; null simply means nobody is listening.
	 */
	private List<WizardListener> _listeners;
	
	public Wizard(String title, int width, int height)
	{
		this(Wizard.getWindowProps(null, title, width, height));
	}
	
	public Wizard(Window owner, String title, int width, int height)
	{
		this(Wizard.getWindowProps(owner, title, width, height));
	}
	
	/**
	 * The owner may be null, and the constructors without an owner pass null, which makes init
	 * centre the window in the page.
	 */
	protected static WindowProperties getWindowProps(Window owner, 
		String title, int width, int height)
	{
		WindowProperties wp = new WindowProperties();
		wp.setOwnerWindow(owner);
		wp.setTitle(title);
		wp.setSize(width, height);
		return wp;
	}
	
	public Wizard(String title, double width, double height)
	{
		this(Wizard.getWindowProps(null, title, width, height));
	}
	
	public Wizard(Window owner, String title, double width, double height)
	{
		this(Wizard.getWindowProps(owner, title, width, height));
	}
	
	protected static WindowProperties getWindowProps(Window owner, 
		String title, double width, double height)
	{
		WindowProperties wp = new WindowProperties();
		wp.setOwnerWindow(owner);
		wp.setTitle(title);
		wp.setSize(width, height);
		return wp;
	}
	
	/**
	 * Does nothing, so a subclass using it must call init itself before any other method.
	 */
	protected Wizard()
	{
	}
	
	public Wizard(WindowProperties wp)
	{
		init(wp);
	}
	
	/**
	 * Order matters here: _finalActionName is set before createButtonBar, which reads it for the
	 * final button's label. The create* hooks run from here, so overrides run before a subclass
	 * constructor body has set its own fields.
	 */
	protected void init(WindowProperties wp)
	{
		_owner = wp.ownerWindow();
		_title = wp.title();
		
		_pages = new ArrayList<WizardPage>();
		_idx = -1;
		_finalActionName = "Finish";
		_alwaysAllowNavigation = false;
		
		_vp = new VerticalPanel();
		_vp.setWidth100();
		_vp.setHeight100();
		_vp.setMarginBottom(2);
		_header = createHeader();
		if(_header != null) {
			_vp.add(_header);
		}
		_vp.add(createNavigator());
		_vp.add(createMainContent());
		_footer = createFooter();
		if(_footer != null) {
			_vp.add(_footer);
		}
		_vp.add(createButtonBar());
		
		// With closing disabled on the window itself, the Cancel button and a successful finish
		// are the two ways this class closes it.
		wp.setCanBeClosed(false);
		wp.setContent(_vp);
		_win = arc.gui.gwt.widget.window.Window.create(wp);
		if (wp.ownerWindow() == null)
		{
			_win.centerInPage();
		}
		else
		{
			_win.centerOnOwner();
		}
		_finished = false;
		
		// The listeners are informed before closed() runs, so closed() sees them already notified.
		_win.addCloseListener(new WindowCloseListener() {
			public void closed(arc.gui.gwt.widget.window.Window w) {
				if(_finished) {
					notifyOfFinish();
				} else {
					notifyOfCancel();
				}
				Wizard.this.closed();
			}
		});
		
		_listeners = null;
		_executeMessage = DEFAULT_EXECUTE_MESSAGE;
	}
	
	/**
	 * Updates both the stored name and the existing button, so it can be called after init.
	 */
	public void setFinalActionName(String name)
	{
		_finalActionName = name;
		_execute.setText(name);
	}
	
	public void setExecuteMessage(String msg)
	{
		_executeMessage = msg;
	}
	
	protected BaseWidget header()
	{
		return _header;
	}
	
	protected BaseWidget createHeader()
	{
		return null;
	}
	
	protected BaseWidget footer()
	{
		return _footer;
	}
	
	/**
	 * Hooks for widgets shown above and below every page's content; null means none.
	 */
	protected BaseWidget createCommonTop()
	{
		return null;
	}
	
	protected BaseWidget createCommonBottom()
	{
		return null;
	}
	
	protected BaseWidget createFooter()
	{
		return null;
	}
	
	/**
	 * Returns an empty strip; displayPageTitles fills it with tabs on each page change.
	 */
	private Widget createNavigator()
	{
		HorizontalPanel cp = new HorizontalPanel();
		cp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		cp.setWidth100();
		cp.setHeight(25);
		_navParent = cp;
		_nav = null;
		
		ThemeRegistry.current().wizardNavigationBackground().applyTo(cp);

		return cp;
	}
	
	/**
	 * Uses a plain VerticalPanel when every supplied common widget has a fixed height, and a split
	 * panel otherwise. For example, a fixed-height top with no bottom gives a VerticalPanel, while
	 * a fixed top with a non-fixed bottom gives a split panel.
	 */
	private BaseWidget createMainContent()
	{
		// SimplePanel for the changing part
		_cp = new SimplePanel();
		_cp.setWidth100();
		_cp.setHeight100();
		_cp.setOverflow(Style.Overflow.HIDDEN);
		
		// Some container widgets
		BaseWidget ct = createCommonTop();
		BaseWidget cb = createCommonBottom();
		
		if(ct == null && cb == null) {
			return _cp;
		}
	
		ContainerWidget vp;
		if(ct == null) {
			if(cb.hasFixedHeight()) {
				vp = new VerticalPanel();
			} else {
				vp = new VerticalSplitPanel();
			}
		} else if(cb == null) {
			if(ct.hasFixedHeight()) {
				vp = new VerticalPanel();
			} else {
				vp = new VerticalSplitPanel();
			}
		} else {
			if(ct.hasFixedHeight() && cb.hasFixedHeight()) {
				vp = new VerticalPanel();
			} else {
				vp = new VerticalSplitPanel();
			}
		}
		// We can just set it to fill
		vp.fitToParent();
		
		if(ct != null) {
			vp.add(ct);
		}
		vp.add(_cp);
		if(cb != null) {
			vp.add(cb);
		}
		
		return vp;
	}
	
	/**
	 * All buttons except Cancel start disabled; setCurrentPage and changeOfState enable them once
	 * a page is shown.
	 */
	private ButtonBarWithStatus createButtonBar()
	{
		_bb = new ButtonBarWithStatus(ButtonBar.Position.BOTTOM, ButtonBar.Alignment.RIGHT);
		_bb.setButtonSpacing(10);
		_bb.setColourEnabled(true);
		_bb.setButtonMarginFirst(20);
		
		_prev = new Button("Previous");
		_prev.setEnabled(false);
		_prev.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				previous();
			}
		});

		_cancel = new Button("Cancel");
		_cancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// _finished stays false on this path, so the close listener reports a cancel.
				_win.closeIfOK();
			}
		});
		
		_next = new Button("Next");
		_next.setEnabled(false);
		_next.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				next();
			}
		});
		
		_execute = new Button(_finalActionName);
		_execute.setEnabled(false);
		_execute.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				finish();
			}
		});
		
		_bb.add(_cancel);
		_bb.add(_prev);
		_bb.add(_next);
		_bb.add(_execute);
		
		return _bb;
	}
	
	public void setTitle(String title)
	{
		_win.setTitle(title);
	}
	
	public void setPosition(int left, int top)
	{
		_win.setPosition(left, top);
	}
	
	public Window window()
	{
		return _win;
	}

	public Window owner()
	{
		return _owner;
	}
	
	public boolean alwaysAllowNavigation()
	{
		return _alwaysAllowNavigation;
	}
	
	public void setAlwaysAllowNavigation(boolean state)
	{
		_alwaysAllowNavigation = state;
	}
	
	public void addListener(WizardListener l)
	{
		if(_listeners == null) {
			_listeners = new ArrayList<WizardListener>(2);
		}
		_listeners.add(l);
	}

	public void removeListener(WizardListener l)
	{
		if(_listeners == null) {
			return;
		}
		_listeners.remove(l);
	}
	
	/**
	 * Only the first show selects page 0; later shows keep the current page. With no pages, the
	 * window opens with an empty content area.
	 */
	public void show()
	{
		if(_pages != null && _pages.size() > 0 && _idx == -1) {
			setCurrentPage(0);
		}
		_win.show();
	}
	public void hide()
	{
		_win.hide();
	}

	public void setBusy(String msg)
	{
		setBusy(msg, null);
	}
	
	public void setBusy(String msg, BusyCancelHandler cancelHandler)
	{
		_win.setBusy(msg, cancelHandler);
	}
	
	public void setBusy(Widget w)
	{
		_win.setBusy(w, null);
	}
	
	/**
	 * The AnyFutureResult callback clears busy once f completes. The same future is returned so
	 * that callers can chain onto it.
	 */
	public <T> Future<T> setBusyUntil(Future<T> f, String msg)
	{
		setBusy(msg, null);
		f.then(new AnyFutureResult<T>() {
			protected void any() {
				setNotBusy();
			}
		});
		return f;
	}


	public void setNotBusy()
	{
		_win.setNotBusy();
	}

	/**
	 * The finally block clears busy even if r throws.
	 */
	public void execute(final String op, final Runnable r)
	{
		setBusy(op);
		Execute.async(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					setNotBusy();
				}
			}
		});
	}
	
	public WizardPage page(int i)
	{
		return _pages.get(i);
	}
	
	public void add(WizardPage p)
	{
		_pages.add(p);
		p.addListener(this);
	}
	
	/**
	 * Removing the shown page resets _idx to -1 first, so setCurrentPage neither skips the change
	 * nor calls exit on the removed page. With three pages showing index 2, removing it shows
	 * min(2, 1) = 1. Removing page 1 while page 3 is shown shifts _idx to 2, so the same page
	 * stays shown.
	 */
	public void remove(WizardPage p)
	{
		int idx = _pages.indexOf(p);
		if(idx == -1) {
			return;
		}
		
		_pages.remove(p);
		p.removeListener(this);
		if(_idx == idx) {
			// The shown page went: show the one now in its place, or the new last one
			_idx = -1;
			if(_pages.isEmpty()) {
				_cp.clear();
				displayPageTitles(-1);
			} else {
				setCurrentPage(Math.min(idx, _pages.size() - 1));
			}
		} else if(_idx >= 0) {
			if(idx < _idx) {
				_idx--;
			}
			displayPageTitles(_idx);
		}
	}
	
	public void previous()
	{
		if(_idx == 0) {
			return;
		}
		setCurrentPage(_idx - 1);
	}
	
	/**
	 * On the last page, Next acts as the final action.
	 */
	public void next()
	{
		if(_idx + 1 >= _pages.size()) {
			finish();
			return;
		}
		setCurrentPage(_idx + 1);
	}
	
	/**
	 * Returns the first invalid result in page order; with all pages valid, or no pages, it
	 * returns IsValid.INSTANCE.
	 */
	public Validity allPagesValid()
	{
		for(WizardPage p : _pages) {
			Validity v = p.valid();
			if(!v.valid()) {
				return v;
			}
		}
		return IsValid.INSTANCE;
	}
	
	/**
	 * Needs a shown page, because it reads _pages.get(_idx) and exits that page before executing.
	 */
	protected void finish()
	{
		// Let the current page know its about to leave
		WizardPage cp = _pages.get(_idx);
		cp.exit(this);
		
		// Execute everything while the window is busy
		try {
			// Only a true result marks the wizard finished and closes it; the close listener then
			// notifies the listeners and runs closed(). A false result leaves it open, and busy is
			// cleared either way.
			setBusyUntil(executeAll(), executeMessage()).then(new FutureResult<Boolean>() {
				public void result(Boolean r) throws Throwable {
					if(r) {
						_finished = true;
						_win.close();
					}
				}
			});
		} catch (Throwable t) {
			UnhandledException.report("Performing action "+executeMessage(), t);
		}
	}
	
	/**
	 * execute() is called here, while the chain is built, not after the pages finish; only its
	 * future is chained after the page futures.
	 */
	private Future<Boolean> executeAll() throws Throwable 
	{
		// First execute all pages, then the wizard itself
		return executePages().then(execute());
	}
	
	/**
	 * Pages returning null are skipped. With no futures, an already completed future is returned;
	 * otherwise Future.sequence combines them in page order.
	 */
	private Future executePages() {
		List<Future<Object>> es = null;
		for(WizardPage lp: _pages) {
			Future fe = lp.execute(this);
			if(fe != null) {
				es = ListUtil.addTo(es, fe);
			}
		}
		if(es == null) {
			// Nothing
			return new CompletedFuture();
		}
		return Future.sequence(es);
	}
	
	protected abstract Future<Boolean> execute() throws Throwable;
	
	/**
	 * Selecting the index already shown is ignored, so clicking the active tab does nothing.
	 */
	protected void setCurrentPage(int idx)
	{
		if(_idx == idx) {
			// Nothing to do
			return;
		}
		
		// Disable the buttons; they are re-enabled by the status change
		_prev.disable();
		_next.disable();
		
		// Set the new page
		WizardPage p = _pages.get(idx);
		setCurrentPage(p, idx);
	}
	
	protected WizardPage currentPage()
	{
		return _pages.get(_idx);
	}
	
	/**
	 * _idx still holds the old index during changeOfState and until the old page's exit call,
	 * which is why it is updated only after both. The new page is then entered last.
	 */
	private void setCurrentPage(WizardPage p, int idx)
	{
		// Change ui to reflect this page displayed
		displayPageTitles(idx);
		setPageWidget(p);
		
		// No previous page for the first one
		if(idx == 0) {
			_prev.disable();
		} else {
			_prev.enable();
		}
		// Only resets the label; nothing in this class sets another text on Next.
		if(idx != _pages.size() -1) {
			_next.setText("Next");
		}
		changeOfState(p, true);
		
		if(_idx >= 0) {
			// Let the page know it is being exited
			WizardPage pp = _pages.get(_idx);
			pp.exit(this);
		}
		
		// Update the index and let the new page know it's entered
		_idx = idx;
		p.enter(this);
	}
	
	private void setPageWidget(WizardPage p)
	{
		if(p.widget() == null) {
			_cp.clear();
		} else {
			_cp.setContent(p.widget());
		}
	}
	
	/**
	 * One clickable tab. Its captured index lets a click jump straight to that page through
	 * setCurrentPage, without the validity check that gates the Next button.
	 */
	private class PageNav extends ContainerWidget {
		
		private int _i;
		private WizardPage _p;
		private boolean _active;
		
		public PageNav(int i, WizardPage p, boolean active)
		{
			_i = i;
			_p = p;
			_active = active;
			
			String tabColour = "#eeeeee";
			if(active) {
				tabColour = "#ffcc66";
			}
			// The label is 1-based: index 0 is shown as "1. " followed by the title.
			HTML title = new HTML("<table style=\"border:1px solid #999; background:" + tabColour + ";\"><tr><td style=\"padding:2px;padding-left:5px;padding-right:5px;\">" + (i + 1) + ". " + p.title() + "</td></tr></table>");
			this.initWidget(title);
			title.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					setCurrentPage(_i);
				}
			});
			title.setFontSize(HEADER_FONT_SIZE);
			if(_p.description() != null) {
				title.setToolTip(_p.description());
			}
		}
	}
	
	/**
	 * Rebuilds the whole tab strip each time; an idx of -1 marks no tab as active.
	 */
	private void displayPageTitles(int idx)
	{
		// Now put the child pages to the panel respecting which is current
		if(_nav != null) {
			_navParent.remove(_nav);
			_nav = null;
		}
		_nav = new HorizontalPanel();
		_nav.setSpacing(5);
		for(int i=0;i<_pages.size();i++) {
			WizardPage p = _pages.get(i);
			PageNav title = new PageNav(i, p, (i == idx));
			_nav.add(title);
		}
		_navParent.add(_nav);
	}
	
	@Override
	public void changeOfState(WizardPage p)
	{
		// Pages that are not shown only affect the final button; only the shown page updates the
		// status text and Next.
		changeOfState(p, _idx >= 0 && _pages.get(_idx) == p);
	}
	
	/**
	 * If the shown page is valid but another page is not, the status shows the other page's
	 * reason, Execute is disabled, and Next follows the shown page's own validity.
	 */
	private void changeOfState(WizardPage p, boolean shown)
	{
		// OK State has changed
		Validity av = allPagesValid();
		_execute.setEnabled(av.valid());
		// Only update the page state if a page was given and it is the shown one
		if(p != null && shown) {
			Validity pv = p.valid();
			
			// What actual to display
			Validity dv = pv;
			if(dv.valid()) {
				dv = av;
			}
			_bb.setStatus(dv.reasonForIssue());
			if(isLastPage(p)) {
				// Definitely not enabled
				_next.setEnabled(false);
			} else {
				if(_alwaysAllowNavigation) {
					// Definitely enabled
					_next.setEnabled(true);
				} else {
					_next.setEnabled(pv.valid());
				}
			}
		}
	}
	
	/**
	 * Compares with equals against the last page in the list.
	 */
	private boolean isLastPage(WizardPage p)
	{
		WizardPage lp = _pages.get(_pages.size() - 1);
		if(lp.equals(p)) {
			return true;
		}
		return false;
	}

	/**
	 * A widget change on a page that is not shown is ignored; its new widget appears when that
	 * page is next selected.
	 */
	@Override
	public void changeOfWidget(WizardPage p)
	{
		// Only the shown page's widget is on screen
		if(_idx >= 0 && _pages.get(_idx) == p) {
			setPageWidget(p);
		}
	}
	
	/**
	 * Returns null because the wizard's interface lives in its own window, reached through
	 * window().
	 */
	public Widget gui()
	{
		return null;
	}
	
	/**
	 * Listeners are called in the order they were added.
	 */
	protected void notifyOfFinish()
	{
		if(_listeners == null) {
			return;
		}
		for(WizardListener l : _listeners) {
			l.finished();
		}
	}

	protected void notifyOfCancel()
	{
		if(_listeners == null) {
			return;
		}
		for(WizardListener l : _listeners) {
			l.cancelled();
		}
	}
	
	/**
	 * The handler for when the underlying window is closed. 
	 * 
	 * It should typically called after notifyOfFinish() or
	 * notifyOfCancel().  This is to allow us to delay it
	 * until all listeners have been informed of the state.
	 */
	protected void closed()
	{
		
	}
	
	/**
	 * Overridable; it supplies the busy text and the label in the error report.
	 */
	protected String executeMessage()
	{
		return _executeMessage;
	}

	/**
	 * Returns the wizard's own list, so changes made through it skip the listener registration
	 * done by add and remove.
	 */
	protected List<WizardPage> pages()
	{
		return _pages;
	}
}
