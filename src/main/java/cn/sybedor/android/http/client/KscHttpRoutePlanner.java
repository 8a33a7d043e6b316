/*
 * Routes requests through the proxy reported by ProxyUtils when one is present. determineRoute
 * wraps the request's parameters in a KscHttpParams overlay and stores the proxy there as the
 * default proxy. DefaultHttpRoutePlanner then picks the route from those parameters.
 */
package cn.sybedor.android.http.client;

import cn.sybedor.android.utils.ProxyUtils;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.params.AbstractHttpParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 检测到代理的时候，为请求设置默认代理
 *
 */
public class KscHttpRoutePlanner extends DefaultHttpRoutePlanner {

	public KscHttpRoutePlanner(SchemeRegistry schreg) {
		super(schreg);
	}

	@Override
	public HttpRoute determineRoute(HttpHost target, HttpRequest request,
			HttpContext context) throws HttpException {
		HttpHost proxy = ProxyUtils.getCurrentProxy();
		if (proxy != null) {
			// Setting the proxy on the overlay rather than on request.getParams() keeps the
			// original parameter object unchanged by setParameter.
			KscHttpParams params = new KscHttpParams(request.getParams());
			ConnRouteParams.setDefaultProxy(params, proxy);
			request.setParams(params);
		}
		
		return super.determineRoute(target, request, context);
	}

	private class KscHttpParams extends AbstractHttpParams {

		private final HttpParams params;
		private final HttpParams localParams;
		
		public KscHttpParams(HttpParams params) {
			super();
			this.params = params;
			localParams = new BasicHttpParams();
		}

		private KscHttpParams(HttpParams params, HttpParams localParams) {
			super();
			this.params = params;
			this.localParams = localParams;
		}

		@Override
		public Object getParameter(String name) {
			// Lookups check the local layer first, so a value set here shadows the same name in
			// the wrapped parameters.
			Object value = localParams.getParameter(name);
			if (value == null) {
				value = params.getParameter(name);
			}
			return value;
		}

		@Override
		public HttpParams setParameter(String name, Object value) {
			localParams.setParameter(name, value);
			return this;
		}

		@Override
		public HttpParams copy() {
			// The copy shares the wrapped parameters but gets its own copy of the local layer, so
			// later sets on either object stay separate.
			return new KscHttpParams(params, localParams.copy());
		}

		@Override
		public boolean removeParameter(String name) {
			boolean isRemove = localParams.removeParameter(name);
			// Removal falls back to the wrapped parameters only when the local layer held nothing
			// under that name; an exception there is ignored and the result stays false.
			if(!isRemove){
				try {
					isRemove = params.removeParameter(name);
				} catch (Exception e){
				}
			}
			return isRemove;
		}
	}

	
}
