/*
 * Checks InformationVideotronBO two ways. With setBouchon(true) it reads a local test file and
 * ignores its argument. Otherwise it looks up the user key on the ProviderServer that Fixture
 * starts, returning the account and its cap, or throwing on an unknown key.
 */
package org.zentenor.lib.myvideotron.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;

@RunWith(AppTestRunner.class)
public class InformationVideotronBOTest {

	@Rule
	public Fixture fixture = new Fixture();

	@Test
	public void offlineModeReadsTheTestFile() throws Exception {
		InformationVideotronBO bo = new InformationVideotronBO();
		bo.setBouchon(true);
		VideotronBean bean = bo.run("ignored");
		assertEquals("2026-12-01", bean.getPeriodStartDate());
		InternetAccountBean account = bean.getInternetAccounts().get(0);
		// The cap is in bytes: 150 times 1073741824, which is 2^30.
		assertEquals(150L * 1073741824L, account.getMaxCombinedBytes().longValue());
		assertNotNull(account.getUsageTimestamp());
	}

	@Test
	public void userKeyGivesTheCapOrAnError() throws Exception {
		fixture.accounts(Fixture.account("VL111", "VIDEOTRON", "ABC123", 150));
		VideotronBean bean = new InformationVideotronBO().run("ABC123");
		assertEquals("VL111", bean.getInternetAccounts().get(0).getInternetAccountNo());
		assertEquals(150L * 1073741824L, bean.getInternetAccounts().get(0).getMaxCombinedBytes().longValue());
		try {
			// "NOPE" is absent from the data file written above, so run must throw with exactly
			// this message.
			new InformationVideotronBO().run("NOPE");
			fail("unknown key accepted");
		} catch (Exception e) {
			assertEquals("VIDEOTRON_V2_NO_ACCOUNT", e.getMessage());
		}
	}
}
