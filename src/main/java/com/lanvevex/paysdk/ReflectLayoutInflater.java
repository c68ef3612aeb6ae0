/*
 * Inflates Android layout XML into view trees by re-running the framework LayoutInflater's steps
 * here, while reading its private fields and calling its private methods by reflection on
 * baseInflater. inflate locks the shared mConstructorArgs array, puts this inflater's context into
 * slot 0, builds the root through createView and createViewFromTag, then walks nested elements
 * with parseChildren, which handles requestFocus, tag, include and merge. createViewFromTag tries
 * the factories first, then onCreateView for short names or createViewByName for full class names,
 * and constructors are cached in the map read from sConstructorMap. Reflected fields are read the
 * first time they are needed and kept in fields of this class. Checked exceptions are rethrown
 * unwrapped through sneakyThrow.
 */
package com.lanvevex.paysdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.lanvevex.common.util.ReflactUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Layout inflater that follows the framework's inflation steps, reaching the
 * internals of {@link LayoutInflater} through reflection.
 */
public final class ReflectLayoutInflater extends LayoutInflater {
	/**
	 * Cached value of the base inflater's mFactory, consulted in createViewFromTag only when
	 * factory2 is null.
	 */
	private LayoutInflater.Factory factory;

	/**
	 * Cached mFactory2, tried before any other factory.
	 */
	private LayoutInflater.Factory2 factory2;
	/**
	 * Cached mPrivateFactory, tried only when the public factories produced no view.
	 */
	private LayoutInflater.Factory2 privateFactory;
	/**
	 * Cached mFilter; when non-null it decides, per class, whether that class may be inflated.
	 */
	private LayoutInflater.Filter filter;
	/**
	 * Set on each InflateException built here, so it carries no frames of its own while the cause
	 * keeps its trace.
	 */
	private static StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
	/**
	 * Overwritten with LayoutInflater's ATTRS_THEME on each createViewFromTag call that does not
	 * ignore theme attributes.
	 */
	private static int[] ATTRS_THEME = null;

	/**
	 * Packages tried in order for tag names without a dot, e.g. "TextView" is first looked up as
	 * android.widget.TextView; the base inflater's onCreateView is the last resort.
	 */
	private static final String[] viewClassPrefixes = { "android.widget.",
			"android.webkit.", "android.app.", "android.view." };

	/**
	 * Array read from mConstructorArgs and passed straight to view constructors: slot 0 holds the
	 * context, slot 1 the attribute set; inflate synchronizes on it.
	 */
	Object[] constructorArgs = null;
	/**
	 * inflate(int, ...) returns null while either resources or context is null.
	 */
	Resources resources = null;
	Context context = null;

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and JVM
	 * class initialization makes that happen once.
	 */
	private static final class InstanceHolder {
		public static ReflectLayoutInflater instance = new ReflectLayoutInflater();
	}

	public static ReflectLayoutInflater getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The superclass gets no context; layout and class loading go through the context and
	 * resources fields instead.
	 */
	protected ReflectLayoutInflater() {
		super(null);
	}


	private View createView(View front, String name, Context context,
			AttributeSet attrs) throws InstantiationException {
		// ignoreThemeAttr is false, so an android:theme on the element is applied.
		return createViewFromTag(front, name, context, attrs, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private View createViewFromTag(View parent, String name, Context context, 
			AttributeSet attrs, boolean ignoreThemeAttr) throws InstantiationException {
		try {
			View view = null;

			// For a <view class="..."> element the real class name comes from its class attribute.
			if (name.equals("view")) {
				name = attrs.getAttributeValue(null, "class");
			}

			// A non-zero theme resource on the element wraps the context, so the view and its
			// children are built with that theme; parseInclude passes true when it has already
			// applied the include's theme.
			if (!ignoreThemeAttr) {
				ATTRS_THEME = (int[]) ReflactUtil.getField(LayoutInflater.class, "ATTRS_THEME")
						.get(baseInflater);
				TypedArray ta = context.obtainStyledAttributes(attrs,
						ATTRS_THEME);
				int themeResId = ta.getResourceId(0, 0);
				if (themeResId != 0) {
					context = new ContextThemeWrapper(context, themeResId);
				}
				ta.recycle();
			}
			// <blink> builds the framework's nested BlinkLayout through its (Context,
			// AttributeSet) constructor.
			if (name.equals("blink")) {
				Class BlinkClass = ReflactUtil.getChildClazz(LayoutInflater.class,
						"BlinkLayout");
				Constructor constructor = BlinkClass.getConstructor(new Class[] {
						Context.class, AttributeSet.class });
				constructor.setAccessible(true);

				view = (View) constructor.newInstance(new Object[] { context,
						attrs });
			} else {

				try {
					// Factory order: factory2, else factory, then privateFactory only if those
					// returned null.
					if (factory2 == null) {
						this.factory2 = ((LayoutInflater.Factory2) getReflectedField("mFactory2"));
					}

					if (factory == null) {
						this.factory = ((LayoutInflater.Factory) getReflectedField("mFactory"));
					}
					if (this.factory2 != null) {
						view = this.factory2.onCreateView(parent, name, context,
								attrs);
					} else {
						if ((this.factory != null)) {
							view = this.factory.onCreateView(name, context, attrs);
						}
					}

					if (this.privateFactory == null) {
						this.privateFactory = ((LayoutInflater.Factory2) getReflectedField("mPrivateFactory"));
					}

					if ((view == null) && (this.privateFactory != null)) {
						view = this.privateFactory.onCreateView(parent, name,
								context, attrs);
					}

					if (this.constructorArgs == null) {
						this.constructorArgs = ((Object[]) getReflectedField("mConstructorArgs"));
					}
					if (view == null) {
						// Slot 0 is swapped to this element's possibly themed context for
						// construction and restored in finally, so the enclosing inflation sees
						// its own context again even when construction fails.
						Object lastContext = this.constructorArgs[0];
						this.constructorArgs[0] = context;
						try {
							// No dot means a short name resolved by package prefix in
							// onCreateView; a dotted name such as a.b.CustomView is loaded as
							// given with a null prefix.
							if (-1 == name.indexOf('.')) {
								view = onCreateView(parent, name, attrs);
							} else {
								view = createViewByName(name, null, attrs);
							}
						} finally {
							this.constructorArgs[0] = lastContext;
						}
					}
				} catch (InflateException e) {

					// InflateException passes through unchanged; any other exception is wrapped
					// with the parser position and the tag name.
					throw e;

				} catch (Exception e) {
					InflateException ie = new InflateException(attrs
							.getPositionDescription()
							+ ": Error inflating class " + name, e);
					ie.setStackTrace(emptyStackTrace);
					throw ie;
				}
			}
			return view;
		} catch (Throwable t) {
			// Rethrows checked throwables such as InstantiationException without wrapping them.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Instance on which every reflected LayoutInflater field is read and every reflected instance
	 * method is invoked.
	 */
	LayoutInflater baseInflater = null;


	static Class[] constructorSignature = null;
	/**
	 * Entries put here are keyed by the name without its prefix, so a later lookup of the same
	 * short name finds the constructor from the prefix that succeeded.
	 */
	private static HashMap constructorMap = null;
	/**
	 * Map from class name to Boolean verdict of the filter, read from mFilterMap.
	 */
	private HashMap filterMap;

	/**
	 * Returns a new view for prefix + name, using a cached constructor when one exists and passes
	 * verifyClassLoader, otherwise loading the class through the context's class loader and
	 * caching its constructor. ClassNotFoundException propagates so onCreateView can try the next
	 * prefix; reflective failures print their trace and make this return null, which onCreateView
	 * also treats as a miss.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View createViewByName(String name, String prefix, AttributeSet attrs)
			throws ClassNotFoundException {
		try {
			try {

				if (constructorMap == null) {
					constructorMap = (HashMap) getReflectedField("sConstructorMap");
				}
				Constructor constructor = (Constructor) constructorMap.get(name);

				// A cached constructor whose class loader fails verifyClassLoader is evicted and
				// the class is loaded again below.
				if ((constructor != null)
						&& (!((Boolean) ReflactUtil.getMethod(LayoutInflater.class,
								"verifyClassLoader").invoke(baseInflater,
								new Object[] { constructor })).booleanValue())) {
					constructorMap.remove(name);
					constructor = null;
				}

				Class clazz = null;
				try {
					// The trace section is opened through reflected Trace.traceBegin and closed in
					// finally, so each begin is paired with an end.
					ReflactUtil.getMethod(Trace.class, "traceBegin").invoke(null,
							new Object[] {
									ReflactUtil.getField(Trace.class, "TRACE_TAG_VIEW").get(
											null), "inflate" });

					if (constructor == null) {
						// E.g. prefix "android.widget." and name "TextView" load
						// "android.widget.TextView"; asSubclass throws ClassCastException for a
						// non-View class, reported below as "Class is not a View".
						clazz = this.context.getClassLoader()
								.loadClass(prefix != null ? prefix + name : name)
								.asSubclass(View.class);

						if (filter == null) {
							this.filter = ((LayoutInflater.Filter) getReflectedField("mFilter"));
						}
						// A class the filter rejects goes to the base inflater's failNotAllowed.
						if ((this.filter != null) && (clazz != null)
								&& (!this.filter.onLoadClass(clazz))) {
							ReflactUtil.getMethod(LayoutInflater.class,
									"failNotAllowed").invoke(baseInflater,
									new Object[] { name, prefix, attrs });
						}

						if (constructorSignature == null) {
							constructorSignature = ((Class[]) getReflectedField("mConstructorSignature"));
						}

						if (constructorMap == null) {
							constructorMap = (HashMap) getReflectedField("sConstructorMap");
						}

						constructor = clazz
								.getConstructor(constructorSignature);
						constructor.setAccessible(true);
						constructorMap.put(name, constructor);
					} else {
						// For a cached constructor the filter verdict comes from filterMap: FALSE
						// fails, TRUE proceeds, and a missing entry loads the class once, tests it
						// and records the result for later lookups.
						if (filterMap == null) {
							filterMap = (HashMap) getReflectedField("mFilterMap");
						}
						if (filter == null) {
							this.filter = ((LayoutInflater.Filter) getReflectedField("mFilter"));
						}
						if (filter != null) {
							Boolean allowedState = (Boolean) filterMap.get(name);
							if (allowedState != null) {
								if (allowedState.equals(Boolean.FALSE)) {
									ReflactUtil.getMethod(LayoutInflater.class,
											"failNotAllowed").invoke(baseInflater,
											new Object[] { name, prefix, attrs });
								}
							} else {
								clazz = this.context
										.getClassLoader()
										.loadClass(
												prefix != null ? prefix + name : name)
										.asSubclass(View.class);
								boolean allowed = clazz != null
										&& filter.onLoadClass(clazz);
								filterMap.put(name, Boolean.valueOf(allowed));
								if (!allowed) {
									ReflactUtil
											.getMethod(LayoutInflater.class,
													"failNotAllowed")
											.invoke(baseInflater,
													new Object[] { name, prefix,
															attrs });
								}
							}
						}
					}

					if (this.constructorArgs == null) {
						this.constructorArgs = ((Object[]) getReflectedField("mConstructorArgs"));
					}
					// The shared array itself is passed, so whatever slot 0 holds becomes the
					// view's context.
					Object[] args = this.constructorArgs;

					// Slot 1 carries the attributes of the element being inflated; slot 0 is
					// filled with this inflater's context only when it holds no Context.
					args[1] = attrs;
					// Slot 0 keeps the context set by inflate or createViewFromTag; this.context
					// is used only when the slot holds no Context.
					if (!(args[0] instanceof Context)) {
						args[0] = this.context;
					}
					View view = (View) constructor.newInstance(args);
					// The stub gets this inflater, since cloneInContext returns this, so its later
					// inflation follows the same path.
					if ((view instanceof ViewStub)) {
						ViewStub viewStub = (ViewStub) view;
						viewStub.setLayoutInflater(cloneInContext((Context) args[0]));
					}
					return view;
				} catch (NoSuchMethodException e) {
					InflateException ie = new InflateException(attrs
							.getPositionDescription()
							+ ": Error inflating class "
							+ (prefix != null ? prefix + name : name), e);
					ie.setStackTrace(emptyStackTrace);
					throw ie;
				} catch (ClassCastException e) {
					InflateException ie = new InflateException(attrs
							.getPositionDescription()
							+ ": Class is not a View "
							+ (prefix != null ? prefix + name : name), e);
					ie.setStackTrace(emptyStackTrace);
					throw ie;
				} catch (ClassNotFoundException e) {
					// Rethrown raw so the prefix loop in onCreateView can catch it and move on.
					throw e;
				} catch (Exception e) {
					InflateException ie = new InflateException(attrs
							.getPositionDescription()
							+ ": Error inflating class "
							+ (clazz == null ? "<unknown>" : clazz.getName()), e);
					ie.setStackTrace(emptyStackTrace);
					throw ie;
				} finally {
					ReflactUtil.getMethod(Trace.class, "traceEnd").invoke(null,
							new Object[] {
									ReflactUtil.getField(Trace.class, "TRACE_TAG_VIEW").get(
											null)
											});
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reads the named LayoutInflater field from baseInflater; any failure is rethrown unwrapped.
	 */
	private Object getReflectedField(String str) {
		try {
			return ReflactUtil.getField(LayoutInflater.class, str).get(baseInflater);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final LayoutInflater cloneInContext(Context newContext) {
		// Ignores newContext and returns this same instance, so every clone shares context,
		// resources and cached state.
		return this;
	}

	@Override
	public final View inflate(int resource, ViewGroup root) {
		// attachToRoot defaults to true exactly when a root is given.
		return inflate(resource, root, root != null);
	}

	@Override
	public final View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		View view = null;

		if ((resources != null) && (context != null)) {
			XmlResourceParser parser = resources.getLayout(resource);
			try {
				view = inflate(parser, root, attachToRoot);
			} finally {
				parser.close();
			}
		}
		return view;
	}

	@Override
	public final View inflate(XmlPullParser parser, ViewGroup root,
			boolean attachToRoot) {
		try {
			try {

				if (this.constructorArgs == null) {
					this.constructorArgs = ((Object[]) getReflectedField("mConstructorArgs"));
				}
				// Locks the array object held in mConstructorArgs, serializing inflations that
				// share it.
				synchronized (getReflectedField("mConstructorArgs")) {
					ReflactUtil.getMethod(Trace.class, "traceBegin").invoke(null, new Object[] { ReflactUtil.getField(Trace.class, "TRACE_TAG_VIEW").get(null), "inflate" });

					Context inflaterContext1 = this.context;
					AttributeSet attrs = Xml.asAttributeSet(parser);
					// Slot 0 is saved and restored in finally, and slot 1 is cleared so the shared
					// array keeps no attribute set after inflation.
					Context lastContext = (Context) this.constructorArgs[0];
					this.constructorArgs[0] = inflaterContext1;
					View view;
					ViewGroup.LayoutParams params = null;
					try {
						int type;
						// Skips events until START_TAG (2) or END_DOCUMENT (1); reaching the end
						// first means the layout has no root element.
						do {
							type = parser.next();
						} while ((type != 2) && (type != 1));

						if (type != 2) {
							throw new InflateException(parser.getPositionDescription() +  ": No start tag found!");
						}
						String name = parser.getName();

						// A merge root has its children added directly to root with finishInflate
						// false, and root itself is returned.
						if ("merge".equals(name)) {
							if ((root == null) || !attachToRoot) {
								throw new InflateException(
										"<merge /> can be used only with a valid ViewGroup root and attachToRoot=true");
							}
							parseChildren(parser, root, inflaterContext1, attrs, false);
							view = root;
						} else{

							view = createView(root, name, inflaterContext1, attrs);

							// The root is used for layout params even when not attaching, so the
							// view keeps the params its XML asked for.
							if (root != null) {

								params = root.generateLayoutParams(attrs);
								if (!attachToRoot) {
									view.setLayoutParams(params);
								}

							}
							parseChildrenWithAttributes(parser, view, attrs);
							// When attaching, the view is added with those params and the root is
							// returned instead of the view.
							if ((root != null) && (attachToRoot)) {
								root.addView(view, params);
							}
							if ((root != null) && (attachToRoot)) {
								view = root;
							}
						}
					} catch (XmlPullParserException e) {
						// XML errors are wrapped with the parser's message; other failures get the
						// parser position prepended.
						InflateException ex = new InflateException(e.getMessage(), e);
						ex.setStackTrace(emptyStackTrace);
						throw ex;
					} catch (Exception e) {
						InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
						ex.setStackTrace(emptyStackTrace);
						throw ex;
					} finally {
						if (this.constructorArgs == null) {
							this.constructorArgs = ((Object[]) getReflectedField("mConstructorArgs"));
						}
						this.constructorArgs[0] = lastContext;
						this.constructorArgs[1] = null;
						ReflactUtil.getMethod(Trace.class, "traceEnd").invoke(null, new Object[] { ReflactUtil.getField(Trace.class, "TRACE_TAG_VIEW").get(null)});
					}
					return view;
				}
			} catch (InvocationTargetException e2) {
				// Reflective failures around tracing are printed and the method returns null.
				e2.printStackTrace();
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			}
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected final View onCreateView(View parent, String name, AttributeSet attrs) {
		// The parent is dropped; lookup depends on name and attributes alone.
		return onCreateView(name, attrs);
	}

	@Override
	protected final View onCreateView(String name, AttributeSet attrs) {
		View v = null;
		try {
			try {
				String[] prefixes = viewClassPrefixes;

				int i = prefixes.length;
				// Tries each prefix in order and returns the first non-null view, e.g.
				// "SurfaceView" misses under android.widget., android.webkit. and android.app.,
				// then succeeds under android.view.
				for (int j = 0;; ++j) {
					if (j >= i) {
						// Reached only after every prefix missed.
						v = (View) ReflactUtil.getMethod(LayoutInflater.class,
								"onCreateView").invoke(baseInflater,
								new Object[] { name, attrs });
						break;
					}
					String prefix = prefixes[j];
					try {
						v = createViewByName(name, prefix, attrs);
						if (v != null)
							return v;
					} catch (ClassNotFoundException e) {
						// not in this package, try the next prefix
					}
				}
			} catch (InvocationTargetException e) {
				InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name, e);
				ie.setStackTrace(emptyStackTrace);
				throw ie;
			} catch (IllegalAccessException e) {
				InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name, e);
				ie.setStackTrace(emptyStackTrace);
				throw ie;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return v;
	}

	/**
	 * Expands an <include> element: applies its theme, resolves the layout id, inflates that
	 * layout into the parent, then skips the rest of the include element in the outer parser.
	 */
	private void parseInclude(XmlPullParser parser, Context context, View parent,
			AttributeSet attrs){
		try {
			try {
				if (!(parent instanceof ViewGroup)) {
					throw new InflateException("<include /> can only be used inside of a ViewGroup");
				}
				int[] ATTRS_THEME = (int[]) ReflactUtil.getField(LayoutInflater.class, "ATTRS_THEME")
						.get(baseInflater);
				TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS_THEME);
				int themeResId = ta.getResourceId(0, 0);
				boolean hasThemeOverride = themeResId != 0;
				if (hasThemeOverride) {
					context = new ContextThemeWrapper(context, themeResId);
				}
				ta.recycle();

				// A layout value that is not a resource reference has its first character stripped
				// and the rest resolved by name through getIdentifier.
				int layout = attrs.getAttributeResourceValue(null, "layout", 0);
				if (layout == 0) {
					String value = attrs.getAttributeValue(null, "layout");
					if ((value == null) || (value.length() <= 0)) {
						throw new InflateException(
								"You must specify a layout in the include tag: <include layout=\"@layout/layoutID\" />");
					} 
					layout = resources.getIdentifier(value.substring(1),
							null, null);
				}


				// Uses the base inflater's scratch TypedValue, or a new one when that field is
				// null.
				TypedValue mTempValue = (TypedValue) ReflactUtil.getField(
						LayoutInflater.class, "mTempValue").get(baseInflater);
				if (mTempValue == null) {
					mTempValue = new TypedValue();
				}

				// When the theme resolves the id as an attribute, the resource it points to
				// replaces it.
				if ((layout != 0) && (context.getTheme().resolveAttribute(layout,
								mTempValue, true))) {
					layout = mTempValue.resourceId;
				}

				if (layout == 0) {
					String value = attrs.getAttributeValue(null, "layout");
					throw new InflateException(
							"You must specify a valid layout reference. The layout ID "
									+ value + " is not valid.");
				}


				XmlResourceParser childParser = resources.getLayout(layout);

				try {
					AttributeSet childAttrs = Xml.asAttributeSet(childParser);

					int type;
					do {
						type = childParser.next();
					} while ((type != 2) && (type != 1));

					if (type != 2) {
						throw new InflateException(childParser
								.getPositionDescription() + ": No start tag found!");
					}

					String childName = childParser.getName();

					// A merge root in the included file adds its children straight to the parent,
					// using the include's context.
					if ("merge".equals(childName)) {
						parseChildren(childParser, parent, context, childAttrs, false);
					} else {
						// hasThemeOverride is passed as ignoreThemeAttr, so a theme already taken
						// from the include is not applied again from the included root.
						View view = createViewFromTag(parent, childName, context,
								childAttrs, hasThemeOverride);
						ViewGroup group = (ViewGroup) parent;
								android.content.res.Resources.getSystem()
								.getIdentifier("View", "styleable",
										"android");
						// Include attributes come from internal R arrays; a missing array yields
						// an empty one and a missing index yields 0.
						ta = context.obtainStyledAttributes(attrs,
								getStyleableIds("styleable","Include"));

						// -1 means the include has no id and the included root keeps its own.
						int id = ta.getResourceId(
								getStyleableIndex("Include_id"), -1);
						int visibility = ta.getInt(
								getStyleableIndex("Include_visibility"), -1);

						ta.recycle();

						ViewGroup.LayoutParams params = null;
						// Layout params from the include element are tried first; if they throw,
						// the included root's own attributes are used.
						try {
							params = group.generateLayoutParams(attrs);

						} catch (RuntimeException e) {
							// fall back to the included layout's own attributes
						}

						if (params == null) {
							params = group.generateLayoutParams(childAttrs);
						}
						view.setLayoutParams(params);

						// The included root's children are inflated by the base inflater's
						// rInflateChildren with finishInflate true.
						ReflactUtil.getMethod(LayoutInflater.class,"rInflateChildren").invoke(baseInflater,childParser, view, childAttrs, true);

						if (id != -1) {
							view.setId(id);
						}

						// Attribute value 0 maps to VISIBLE (0), 1 to INVISIBLE (4), 2 to GONE
						// (8); -1 leaves visibility unchanged.
						switch (visibility) {
						case 0:
							view.setVisibility(0);
							break;
						case 1:
							view.setVisibility(4);
							break;
						case 2:
							view.setVisibility(8);
						}

						// Added without a params argument, so the params set above are used.
						group.addView(view);
					}
				} catch (InvocationTargetException e) {
					InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class ", e);
					ex.setStackTrace(emptyStackTrace);
					throw ex;
				} catch (IllegalArgumentException e) { // ReflactUtil: no such method
					InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class ", e);
					ex.setStackTrace(emptyStackTrace);
					throw ex;
				} catch (InstantiationException e) {
					InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class ", e);
					ex.setStackTrace(emptyStackTrace);
					throw ex;
				} finally {
					childParser.close();
				}
				// Skips what remains of the include element, so the outer parseChildren resumes
				// after it.
				ReflactUtil.getMethod(LayoutInflater.class, "consumeChildElements").invoke(null, parser);

			} catch (IllegalAccessException e) {
				InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class ", e);
				ie.setStackTrace(emptyStackTrace);
			} catch (InvocationTargetException e) {
				InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class ", e);
				ie.setStackTrace(emptyStackTrace);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void parseChildrenWithAttributes(XmlPullParser parser, View view,
			AttributeSet attrs) {
		// Uses the view's own context and calls onFinishInflate once its children are added.
		parseChildren(parser, view, view.getContext(), attrs, true);
	}

	private void parseChildren(XmlPullParser parser, View view, Context context,
			AttributeSet attrs, boolean finishInflate){
		try {

			// Parses sibling elements until an END_TAG at or above the starting depth or
			// END_DOCUMENT, recursing once per nesting level; only START_TAG events are handled.
			int depth = parser.getDepth();

			for (;;) {

				int type = parser.next();
				// Event 3 is END_TAG; event 1 below is END_DOCUMENT.
				if ((type == 3) && (parser.getDepth() <= depth))
					break;
				if (type == 1)
					break;

				if (type != 2) {
					continue;
				}

				String name = parser.getName();

				if ("requestFocus".equals(name)) {
					ReflactUtil.getMethod(LayoutInflater.class, "parseRequestFocus").invoke(baseInflater, parser, view);
				} else if ("tag".equals(name)) {
					ReflactUtil.getMethod(LayoutInflater.class, "parseViewTag").invoke(baseInflater, parser, view, attrs);
				} else if ("include".equals(name)) {
					if (parser.getDepth() == 0) {
						throw new InflateException(
								"<include /> cannot be the root element");
					}

					parseInclude(parser, context, view, attrs);
				} else if ("merge".equals(name)) {
					throw new InflateException("<merge /> must be the root element");
				}else{
					// Params are generated before recursing because attrs reads the parser's
					// current element, which moves as children are parsed; the child is added only
					// after its own subtree is complete. A non-ViewGroup parent fails the cast,
					// and inflate reports that as an InflateException with the parser position.
					View childView = createView(view, name, context, attrs);
					ViewGroup viewGroup =(ViewGroup) view;
					ViewGroup.LayoutParams params = viewGroup.generateLayoutParams(attrs);
					parseChildrenWithAttributes(parser, childView, attrs);
					viewGroup.addView(childView, params);
				}
			}

			// onFinishInflate is called by reflection after all children have been added.
			if (finishInflate)
				ReflactUtil.getMethod(View.class, "onFinishInflate").invoke(view, new Object[] { });
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	   /**
	    * Reads a static int[] field from the internal R class named by packName; any failure
	    * yields an empty array.
	    */
	   private static  int[] getStyleableIds(String packName,String idName) {
		   int[] result = null;
		   try {
		       Class cla = Class.forName("com.android.internal.R$"+packName);
		       Object obj =  cla.newInstance();
		       result = (int[]) cla.getField(idName).get(obj);
		     
		     } catch (Exception e) {
		    	result = new int[0];
		     }
		   return result;
		   
	   }

	/**
	 * Returns the index of the named internal styleable attribute, or 0 when it cannot be read.
	 */
	private static int getStyleableIndex(String idName) {
		try {
			return Class.forName("com.android.internal.R$styleable").getField(idName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so a checked throwable leaves without being declared; the call never
		// returns, and callers write throw only to end the flow for the compiler.
		throw (T) thrown;
	}

}
