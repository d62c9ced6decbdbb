import org.junit.After;

/** A test that runs the game on a phone, stopped after each test. */
public abstract class PhoneTest {
	protected Phone phone;

	@After
	public void stopPhone() throws Exception {
		if (phone != null)
			phone.stop();
	}
}
