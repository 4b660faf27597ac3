/*
 * A Robolectric interceptor that sends calls to Calendar.getInstance from instrumented code to the
 * static getInstance methods of FakeClock. Robolectric uses either the function from handle or the
 * method handle, depending on how the call is dispatched.
 */
package com.talvara.vingttroisheuresbdunofficial.host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Calendar;
import java.util.TimeZone;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Renvoie les appels à Calendar.getInstance du code instrumenté vers FakeClock.
 * Robolectric la recrée par son nom : classe publique, constructeur sans argument.
 */
public class CalendarInterceptor extends Interceptor {
	public CalendarInterceptor() {
		super(new MethodRef(Calendar.class, "getInstance"));
	}

	@Override
	public Function<Object, Object> handle(MethodSignature methodSignature) {
		// Only a call with a single TimeZone argument keeps its zone. Every other argument list,
		// including ones with a Locale, gets FakeClock's no-argument result.
		return (theClass, value, params) -> params.length == 1 && params[0] instanceof TimeZone
				? FakeClock.getInstance((TimeZone) params[0]) : FakeClock.getInstance();
	}

	@Override
	public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
		// The handle must match the call's exact MethodType, so FakeClock needs a static
		// getInstance for each Calendar.getInstance overload the app calls; otherwise lookup
		// throws NoSuchMethodException.
		return MethodHandles.lookup().findStatic(FakeClock.class, "getInstance", type);
	}
}
