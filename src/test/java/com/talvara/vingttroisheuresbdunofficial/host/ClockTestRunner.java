/*
 * A Robolectric runner that adds CalendarInterceptor to the default interceptors and instruments
 * the app's package, so the app's Calendar.getInstance calls are routed to FakeClock. The
 * constructor obtains BackendStub.shared() before any test class runs.
 */
package com.talvara.vingttroisheuresbdunofficial.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;

import stubs.BackendStub;

/**
 * RobolectricTestRunner dont le code de l'application lit l'heure de FakeClock
 * (Calendar.getInstance), que le test ou le lanceur fixe. Le remplaçant du serveur (stubs/)
 * tourne avant que l'application ne lise ses adresses.
 */
public class ClockTestRunner extends RobolectricTestRunner {
	public ClockTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Runs once per test class, before Robolectric loads the app. An IOException becomes
			// an InitializationError, so JUnit reports the class as failing to initialize instead
			// of running its tests.
			BackendStub.shared();
		} catch (IOException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		// The default interceptors are copied and kept; the calendar one is only added to them.
		Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
		interceptors.add(new CalendarInterceptor());
		return interceptors;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits instrumentation to the app package and its subpackages.
		// FakeClock is left to the outer class loader, so the test and the app code share one
		// FakeClock class and its static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("com.talvara.vingttroisheuresbdunofficial.app.")
				.doNotAcquireClass(FakeClock.class)
				// Les tests et l'application voient le même BackendStub, celui démarré ci-dessus.
				.doNotAcquirePackage("stubs.")
				.build();
	}
}
