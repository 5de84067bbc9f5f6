/*
 * Robolectric tests of the fee screens with the h1600dp qualifier, giving a tall window; row()
 * searches only the list's laid-out children. Each test seeds a login, opens a screen, waits for
 * rows by their exact text, then answers the payment request through gateway(). gateway() either
 * runs PayActivity on the request and returns its result, or returns a success built from the
 * request's own txnid and amt. Pending merchant transaction ids live under mer_txns in
 * SharedPreferences. pending() seeds one, so a test can check that a failed payment leaves that
 * list exactly as it was.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.atom.mobilepaymentsdk.PayActivity;
import com.zenrobex.genesis.standardFee.Fees_Act_standard;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Term fees, paying one fee, standard fees, the receipt and the fee history. */
@Config(qualifiers = "h1600dp")
public class FeeJobsTest extends JobTestBase {
    /**
     * Toast text for a failed or cancelled gateway reply, compared exactly.
     */
    static final String FAILED = "Transaction failed / Cancelled by You";
    /** A payment left pending by an earlier session: the list of mer_txn ids that the fee screens keep. */
    static final String PENDING = "[PAR100120201110093000]";

    /**
     * commit() writes synchronously, so the screen opened next already sees the seeded list. The
     * term-fee tests pass the file Mertxns and the standard-fee test passes Users.
     */
    SharedPreferences pending(String file) {
        SharedPreferences prefs = app.getSharedPreferences(file, 0);
        prefs.edit().putString("mer_txns", PENDING).commit();
        return prefs;
    }

    /** The next started activity, which must be of this class. */
    Intent started(Class<?> screen) throws Exception {
        Intent i = nextStarted();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The row of the list whose view R.id.term (or feeName) shows this text, once shown. */
    View row(ListView list, int id, String text) throws Exception {
        // Polls until a laid-out row matches. Rows without that view id are skipped, and the text
        // must match exactly.
        return waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
    }

    /** Answers the gateway request that the screen started: the stand-in's unpaid answer, or a paid one built here. */
    Intent gateway(Activity screen, boolean paid) throws Exception {
        // Fails unless the screen's latest start was PayActivity; the request carries txnid and
        // amt.
        Intent request = started(PayActivity.class);
        if (paid) {
            // The success reply echoes the request's txnid as mer_txn and its amt, as parallel key
            // and value arrays matched by index.
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("status", "Transaction Successful")
                    .putExtra("responseKeyArray", new String[]{"f_code", "mer_txn", "amt"})
                    .putExtra("responseValueArray", new String[]{"Ok", request.getStringExtra("txnid"), request.getStringExtra("amt")}));
        } else {
            // setup() runs PayActivity's lifecycle, and whatever result code and data it sets are
            // fed back to the screen unchanged.
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
            shadowOf(screen).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        }
        return request;
    }

    /** The term card's own PAY NOW button (its fee rows have pay buttons of the same id). */
    static View payNow(View card) {
        // Relies on the card putting its PAY NOW button last; a lookup by id could return a fee
        // row's button instead.
        return ((ViewGroup) card).getChildAt(((ViewGroup) card).getChildCount() - 1);
    }

    ListView feeList(Activity screen) {
        return screen.findViewById(R.id.fees_list);
    }

    /** What the screen shows below its fee list (no bare Pay Now button that nothing wires). */
    String belowList(Activity screen) {
        ViewGroup page = (ViewGroup) feeList(screen).getParent();
        StringBuilder out = new StringBuilder();
        // Collects the texts of every sibling after the list in the same parent; empty means
        // nothing shows below it.
        for (int i = page.indexOfChild(feeList(screen)) + 1; i < page.getChildCount(); i++) out.append(texts(page.getChildAt(i)));
        return out.toString();
    }

    @Test
    public void termFeesPayNowUnpaidKeepsBalances() throws Exception {
        storeLogin();
        SharedPreferences txns = pending("Mertxns");
        Fees_Act fees = open(Fees_Act.class, new Intent());
        Spinner years = fees.findViewById(R.id.academic_year);
        // The default year is 2020-2021, with two term cards.
        View term1 = row(feeList(fees), R.id.term, "Term 1"), term2 = row(feeList(fees), R.id.term, "Term 2");
        assertEquals("2020-2021", years.getSelectedItem());
        assertEquals("2021-2022", years.getAdapter().getItem(1));
        // Term 1 is fully paid, with a ₹ 0 balance and no pay controls. Term 2 ends with its fee
        // row's Pay Now and the card's PAY NOW.
        assertEquals("Term 1|PAID||₹ 20000|₹ 0|Tuition Fee|₹ 0|15/06/2020|Transport Fee|₹ 0|15/06/2020|PAID|", texts(term1));
        assertEquals("Term 2|UNPAID||₹ 15000|₹ 15000|Tuition Fee|₹ 15000|15/11/2020|Pay Now|PAY NOW|", texts(term2));
        assertEquals("", belowList(fees));

        // Paying a term sends the term balance as amt (15000) and a txnid that begins with the
        // parent's reg id.
        payNow(term2).performClick();
        Intent request = gateway(fees, false);
        assertEquals("15000", request.getStringExtra("amt"));
        assertTrue(request.getStringExtra("txnid").startsWith(REG_ID));
        waitForToast(FAILED);
        // After the failure the screen finishes and starts a fresh Fees_Act. mer_txns is back to
        // exactly PENDING and the balance is unchanged.
        assertTrue(fees.isFinishing());
        assertEquals(PENDING, txns.getString("mer_txns", null));
        Fees_Act again = open(Fees_Act.class, started(Fees_Act.class));
        assertEquals("Term 2|UNPAID||₹ 15000|₹ 15000|Tuition Fee|₹ 15000|15/11/2020|Pay Now|PAY NOW|",
                texts(row(feeList(again), R.id.term, "Term 2")));

        // The fee_history menu item opens Collections.
        shadowOf(again).clickMenuItem(R.id.fee_history);
        started(Collections.class);
    }

    @Test
    public void termPaidOpensReceiptThenShowsPaid() throws Exception {
        storeLogin();
        // Both screens are opened before the payment: the first one pays, the second still shows
        // Term 2 unpaid.
        Fees_Act fees = open(Fees_Act.class, new Intent()), stale = open(Fees_Act.class, new Intent());
        payNow(row(feeList(fees), R.id.term, "Term 2")).performClick();
        gateway(fees, true);
        Intent receipt = started(FeeReceiptActivity.class);
        // The receipt screen receives the invoice id the server issued for this payment.
        assertEquals("INV1002", receipt.getStringExtra("invoice_id"));
        assertTrue(fees.isFinishing());
        View page = open(FeeReceiptActivity.class, receipt).getWindow().getDecorView();
        // The receipt date is the payment day, so only the text around it is checked.
        waitFor(() -> texts(page).contains("Receipt No: INV1002|Date: ") && texts(page).contains("|Tuition Fee (Term 2): ₹ 15000|Total: ₹ 15000|"));

        // a screen opened before the payment offers the term still; the server refuses a second payment
        payNow(row(feeList(stale), R.id.term, "Term 2")).performClick();
        waitForToast("Server Error");

        // with 2020-2021 all paid the screen moves to 2021-2022; back on 2020-2021 Term 2 is PAID
        Fees_Act after = open(Fees_Act.class, new Intent());
        Spinner years = after.findViewById(R.id.academic_year);
        // Books Fee showing proves the year switched to 2021-2022; index 0 then goes back to
        // 2020-2021.
        waitFor(() -> texts(feeList(after)).contains("Books Fee|₹ 3000"));
        assertEquals("2021-2022", years.getSelectedItem());
        years.setSelection(0);
        waitFor(() -> texts(feeList(after)).contains("Term 2|PAID||₹ 15000|₹ 0|"));
        payNow(row(feeList(after), R.id.term, "Term 2")).performClick();
        // Clicking a paid term's PAY NOW gives this toast at once, without a gateway request; the
        // text must match exactly, double space included.
        assertEquals("You don't have any  dues", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneFeePayFlow() throws Exception {
        storeLogin();
        SharedPreferences txns = pending("Mertxns");
        Fees_Act fees = open(Fees_Act.class, new Intent());
        ListView term1Fees = row(feeList(fees), R.id.term, "Term 1").findViewById(R.id.feeInfo);
        // A paid term's fee rows hide their pay button, while the unpaid Term 2 Tuition Fee row
        // shows it.
        assertEquals(View.GONE, row(term1Fees, R.id.feeName, "Tuition Fee").findViewById(R.id.paynow).getVisibility());
        ListView term2Fees = row(feeList(fees), R.id.term, "Term 2").findViewById(R.id.feeInfo);
        View fee = row(term2Fees, R.id.feeName, "Tuition Fee");
        assertEquals(View.VISIBLE, fee.findViewById(R.id.paynow).getVisibility());

        // paid at 15:xx local time: the date sent to the gateway has the 24-hour hour
        TimeZone home = TimeZone.getDefault();
        // The fixed offset makes the local hour 15 now. At 09:xx UTC the offset is 15 − 9 = 6
        // hours. The hour can roll over to 16 before the click reads the clock, hence 1[56] in the
        // check below.
        TimeZone.setDefault(new SimpleTimeZone((int) (15 - System.currentTimeMillis() / 3600_000 % 24) * 3600_000, "15h"));
        fee.findViewById(R.id.paynow).performClick();
        // The zone is restored right after the click, so later code sees the real zone.
        TimeZone.setDefault(home);
        Intent sub = started(SubPayActivity.class);
        assertEquals("F703", sub.getStringExtra("feeID"));
        assertEquals("15000", sub.getStringExtra("amount"));
        // Two-digit day and month, four-digit year, then hour 15 or 16; a 12-hour clock would give
        // 03 and fail.
        assertTrue(sub.getStringExtra("datetime"), sub.getStringExtra("datetime").matches("\\d\\d/\\d\\d/\\d{4} 1[56]:\\d\\d:\\d\\d"));
        // Starting the sub-payment appends its mer_txn in the same bracketed, comma-separated
        // form: [A] becomes [A, B].
        assertEquals(PENDING.replace("]", ", " + sub.getStringExtra("mer_txn") + "]"), txns.getString("mer_txns", null));
        SubPayActivity pay = open(SubPayActivity.class, sub);
        gateway(pay, false);
        waitForToast(FAILED);
        assertTrue(pay.isFinishing());
        // The failed reply removes that id again, leaving exactly PENDING.
        assertEquals(PENDING, txns.getString("mer_txns", null));
        started(Fees_Act.class);

        // Clicks the same row view again, this time answered as paid.
        fee.findViewById(R.id.paynow).performClick();
        SubPayActivity paid = open(SubPayActivity.class, started(SubPayActivity.class));
        gateway(paid, true);
        assertEquals("INV1002", started(FeeReceiptActivity.class).getStringExtra("invoice_id"));
    }

    @Test
    public void standardFeesPayFlowAndYears() throws Exception {
        storeLogin();
        SharedPreferences txns = pending("Users");
        Fees_Act_standard fees = open(Fees_Act_standard.class, new Intent());
        // Standard fees open on 2021-2022.
        assertEquals("2021-2022", ((Spinner) fees.findViewById(R.id.academic_year)).getSelectedItem());
        View books = row(feeList(fees), R.id.term, "Books Fee/ Term 1");
        // A row shows the fee head and term, the due date after its label, the balance in rupees,
        // and PAY NOW when payable.
        assertEquals("Books Fee/ Term 1|Due Date : 2021-06-15|₹ 3000|PAY NOW|", texts(books));
        // getCount counts every adapter item, laid out or not: three fees here.
        assertEquals(3, feeList(fees).getCount());
        assertEquals("", belowList(fees));

        books.findViewById(R.id.paynow).performClick();
        gateway(fees, false);
        waitForToast(FAILED);
        assertEquals(PENDING, txns.getString("mer_txns", null));
        Fees_Act_standard again = open(Fees_Act_standard.class, started(Fees_Act_standard.class));
        row(feeList(again), R.id.term, "Books Fee/ Term 1").findViewById(R.id.paynow).performClick();
        gateway(again, true);
        assertEquals("INV1002", started(FeeReceiptActivity.class).getStringExtra("invoice_id"));

        Fees_Act_standard after = open(Fees_Act_standard.class, new Intent());
        View paid = row(feeList(after), R.id.term, "Books Fee/ Term 1");
        // Once the fee is paid the balance is ₹ 0 and PAY NOW is gone from the row.
        assertEquals("Books Fee/ Term 1|Due Date : 2021-06-15|₹ 0|", texts(paid));
        ((Spinner) after.findViewById(R.id.academic_year)).setSelection(0);
        started(Fees_Act.class);
        assertTrue(after.isFinishing());
    }

    @Test
    public void standardFeesWithoutGatewayOrFees() throws Exception {
        // This school's fees have no pay button, so the row text ends at the amount.
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
        Fees_Act_standard fees = open(Fees_Act_standard.class, new Intent());
        assertEquals("Tuition Fee/ Term 1|Due Date : 2021-06-20|₹ 9000|", texts(row(feeList(fees), R.id.term, "Tuition Fee/ Term 1")));

        // The database is deleted so that only the new login is stored; this parent has no fees
        // and an empty password.
        app.deleteDatabase("SchoolParent");
        storeLogin("SC1006", "STU2003", "C201", "PAR1003", "");
        Fees_Act_standard none = open(Fees_Act_standard.class, new Intent());
        // With no fees the toast shows and the list lays out no rows.
        waitForToast("No Data Found!");
        assertEquals(0, feeList(none).getChildCount());
    }

    @Test
    public void receiptShowsTheInvoice() throws Exception {
        storeLogin();
        FeeReceiptActivity receipt = open(FeeReceiptActivity.class, new Intent().putExtra("invoice_id", "INV1001"));
        // getRootView covers the whole window, so texts sees every receipt line.
        View page = receipt.findViewById(R.id.receipt_total).getRootView();
        waitFor(() -> texts(page).contains("Total: ₹ 20000"));
        // Each line item shows its term in brackets, then the total: 15000 + 5000 = 20000.
        assertTrue(texts(page), texts(page).contains("Receipt No: INV1001|Date: 2020-06-10|Student: Aarav Reddy|"
                + "Tuition Fee (Term 1): ₹ 15000|Transport Fee (Term 1): ₹ 5000|Total: ₹ 20000|"));

        open(FeeReceiptActivity.class, new Intent().putExtra("invoice_id", "INV9999"));
        // An unknown invoice id gives only this toast.
        waitForToast("Receipt not found");
    }

    @Test
    public void feeHistoryDownloadsReceipts() throws Exception {
        storeLogin();
        Collections history = open(Collections.class, new Intent());
        View receipt = row(history.findViewById(R.id.feeHistory), R.id.receipt_no, "Receipt No : INV1001");
        assertEquals("Aarav|Receipt No : INV1001|₹ 20000|Download|", texts(receipt));
        receipt.findViewById(R.id.download).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download goes through DownloadManager as exactly one request, to
        // download-invoice.php with the invoice id, saved as the invoice id plus .pdf under
        // Download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(app.getString(R.string.Link) + "download-invoice.php?invoice_id=INV1001", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/INV1001.pdf"));
        assertEquals("Downloading INV1001.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeHistoryWithoutReceiptsCloses() throws Exception {
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
        Collections history = open(Collections.class, new Intent());
        // Polls until the latest dialog is an AlertDialog, then returns it cast.
        AlertDialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains("No Receipts Available"));
        // The dialog's positive button closes the history screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(history::isFinishing);
    }
}
