/*
 * Runs every drag on the page from static state shared by all sources and targets. A mouse-down
 * that a source accepts makes it the active move or copy source. One native preview handler,
 * installed by the first registration, routes each mouse move to moved() and each mouse-up to
 * released(). moved() either moves a move source or, for a copy source, positions the dragged
 * widget and finds the target, drop check and responders under the pointer. released() drops when
 * the check allows, and end() clears all drag state before the next drag.
 */
package arc.gui.gwt.dnd;

import arc.gui.gwt.widget.BaseWidget;
import arc.mf.client.util.Fuzzy;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags of two kinds: a move source follows the pointer itself (a scroll handle, a splitter), a
 * copy source carries data to a registered drop target. Page-wide mouse handling starts at the
 * first registration. All coordinates are page points.
 */
public class DragAndDrop {

    private static Event.NativePreviewHandler _handler;
    private static List<DropTarget> _targets = new ArrayList<DropTarget>();
    /**
     * Responder widgets and their responders are kept in two lists matched by index.
     */
    private static List<BaseWidget> _rws = new ArrayList<BaseWidget>();
    private static List<DragResponder> _rs = new ArrayList<DragResponder>();
    /**
     * The responder widgets the pointer is over now, so each gets dragExit once on leaving or at
     * the end.
     */
    private static List<BaseWidget> _inside = new ArrayList<BaseWidget>();

    private static MoveDragSource _move;
    private static CopyDragSource _copy;
    /**
     * Made on the first move of a copy drag, not at the press, so a click without movement carries
     * nothing.
     */
    private static Transferable _tr;
    private static DropTarget _over;
    /**
     * A part that a target returned for the point, told of dragOver and dragExit apart from its
     * target.
     */
    private static DropTarget _part;
    private static DropCheck _check;

    public static void makeDraggable(MoveDragSource s) {
        pressStarts(s, s);
    }

    public static void makeDraggable(CopyDragSource s) {
        pressStarts(s, s);
    }

    /**
     * A mouse-down on h for which the source s says isDragDown starts its drag.
     */
    private static void pressStarts(HasMouseDownHandlers h, final Object s) {
        start();
        h.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent e) {
                MoveDragSource m = s instanceof MoveDragSource ? (MoveDragSource) s : null;
                if (m == null ? !((CopyDragSource) s).isDragDown(e) : !m.isDragDown(e))
                    return;
                // Clears any drag still active before this one begins.
                end();
                if (m == null) {
                    _copy = (CopyDragSource) s;
                } else {
                    _move = m;
                    Cursor c = m.beginDrag(x(e.getNativeEvent()), y(e.getNativeEvent()));
                    if (c != null)
                        Document.get().getBody().getStyle().setCursor(c);
                }
                // Stops the browser's default for the press, such as selecting text, while
                // dragging.
                e.preventDefault();
            }
        });
    }

    public static void registerDropTarget(DropTarget t) {
        start();
        _targets.add(t);
    }

    public static void deregisterDropTarget(DropTarget t) {
        _targets.remove(t);
    }

    /**
     * r is told while a data drag passes over w.
     */
    public static void addDragResponder(BaseWidget w, DragResponder r) {
        start();
        _rws.add(w);
        _rs.add(r);
    }

    private static void start() {
        // Only one handler is ever installed, however many sources and targets register.
        if (_handler != null)
            return;
        _handler = new Event.NativePreviewHandler() {
            @Override
            public void onPreviewNativeEvent(Event.NativePreviewEvent pe) {
                if (pe.getTypeInt() == Event.ONMOUSEMOVE)
                    moved(Event.as(pe.getNativeEvent()));
                else if (pe.getTypeInt() == Event.ONMOUSEUP)
                    released();
            }
        };
        Event.addNativePreviewHandler(_handler);
    }

    private static int x(NativeEvent e) {
        // Client point plus scroll gives a page point, matching the widgets' absolute positions.
        return e.getClientX() + Window.getScrollLeft();
    }

    private static int y(NativeEvent e) {
        return e.getClientY() + Window.getScrollTop();
    }

    private static boolean inside(BaseWidget w, int x, int y) {
        // Right and bottom edges are exclusive; a detached or hidden widget never contains the
        // point.
        return w.isAttached() && w.isVisible() && x >= w.absoluteLeft() && x < w.absoluteRight()
                && y >= w.absoluteTop() && y < w.absoluteBottom();
    }

    private static void moved(Event e) {
        int x = x(e);
        int y = y(e);
        if (_move != null) {
            // A move source gets every move and nothing else: no target or responder is consulted.
            _move.moveTo(x, y);
            e.preventDefault();
            return;
        }
        if (_copy == null)
            return;
        if (_tr == null) {
            _tr = _copy.transferable(e);
            if (_tr == null) {
                _copy = null;
                return;
            }
            RootPanel.get().add(_tr.widget());
            _tr.widget().setPosition(Position.ABSOLUTE);
        }
        e.preventDefault();
        // The dragged widget trails the pointer by 8 pixels down and right.
        _tr.widget().setLeft(x + 8);
        _tr.widget().setTop(y + 8);
        _over = null;
        _check = null;
        DropTarget part = null;
        // Targets are tried in registration order and the first containing the point wins; with
        // none, _over and _check stay null and a release drops nothing.
        for (DropTarget t : _targets) {
            if (inside(t.widget(), x, y)) {
                DragResponder r = t.dragResponderAt(x, y, e.getEventTarget());
                // A responder that is itself a DropTarget takes the drop in place of t; any other
                // responder is ignored.
                _over = r instanceof DropTarget ? (DropTarget) r : t;
                // Asked again on each move, so that a MAYBE can become a CAN. Of a list, such as a
                // grid's selection, the check is given the first item, the one a drop uses.
                Object d = _tr.data();
                if (d instanceof List)
                    d = ((List<?>) d).isEmpty() ? null : ((List<?>) d).get(0);
                _check = _over.dropHandler() == null ? DropCheck.CANNOT : _over.dropHandler().checkCanDrop(d);
                if (_over != t)
                    part = _over;
                break;
            }
        }
        // A part of a target that answers for itself, such as a tile, is told of the drag too.
        if (_part != null && _part != part)
            _part.dragExit(_part.widget());
        _part = part;
        if (_part != null)
            _part.dragOver(_part.widget(), x, y);
        for (int i = 0; i < _rws.size(); i++) {
            BaseWidget w = _rws.get(i);
            if (inside(w, x, y)) {
                if (!_inside.contains(w))
                    _inside.add(w);
                _rs.get(i).dragOver(w, x, y);
            } else if (_inside.remove(w)) {
                _rs.get(i).dragExit(w);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void released() {
        if (_move != null)
            _move.endDrag();
        // Any answer but NO lets the drop go ahead, a MAYBE included.
        if (_tr != null && _over != null && _check != null && _check.can() != Fuzzy.NO) {
            Object d = _tr.data();
            List<Object> data;
            if (d instanceof List) {
                data = (List<Object>) d;
            } else {
                data = new ArrayList<Object>();
                data.add(d);
            }
            _over.dropHandler().drop(_over.widget(), data, new DropListener() {
                @Override
                public void dropped(DropCheck result) {
                }
            });
        }
        // end() runs whether or not a drop happened, so the next drag starts from empty state.
        end();
    }

    private static void end() {
        // Only move drags set the body cursor, so only they clear it.
        if (_move != null)
            Document.get().getBody().getStyle().clearCursor();
        if (_tr != null)
            _tr.widget().removeFromParent();
        for (int i = 0; i < _rws.size(); i++) {
            if (_inside.contains(_rws.get(i)))
                _rs.get(i).dragExit(_rws.get(i));
        }
        _inside.clear();
        // The part is told of its exit here too, since no further move will do so.
        if (_part != null)
            _part.dragExit(_part.widget());
        _part = null;
        _move = null;
        _copy = null;
        _tr = null;
        _over = null;
        _check = null;
    }
}
