package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest {
	@Test
	public void logsInAndShowsContacts() throws Exception {
		Phone.start();
		LoginForm form = (LoginForm) Phone.await(LoginForm.class);
		form.emailField.setString("alice@example.com");
		form.passwordField.setString("alice1");
		Phone.press("Connect");
		Phone.await(MainScreen.class);
		assertEquals(2, AppUtil.roster.groups.size());
	}
}
