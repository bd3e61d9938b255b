import jpos.CashDrawer;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * Example host program: does what a POS application does with this service. It opens the printer
 * and the cash drawer by their logical names in jpos.xml, prints a short receipt with a bar code
 * and the image file named on the command line, cuts the paper, opens the drawer, prints each
 * event it receives, and closes both.
 */
public class ReceiptExample implements POSPrinterConst {

    public static void main(String[] args) throws Exception {
        POSPrinter printer = new POSPrinter();
        CashDrawer drawer = new CashDrawer();
        printer.addStatusUpdateListener(e -> System.out.println("POSPrinter StatusUpdateEvent " + e.getStatus()));
        printer.addOutputCompleteListener(e -> System.out.println("POSPrinter OutputCompleteEvent " + e.getOutputID()));
        printer.addErrorListener(e -> System.out.println("POSPrinter ErrorEvent " + e.getErrorCode()));
        drawer.addStatusUpdateListener(e -> System.out.println("CashDrawer StatusUpdateEvent " + e.getStatus()));

        printer.open("ReceiptPrinter");
        printer.claim(1000);
        printer.setDeviceEnabled(true);
        drawer.open("CashDrawer");
        drawer.claim(1000);
        drawer.setDeviceEnabled(true);

        String esc = "\u001b|";
        printer.printNormal(PTR_S_RECEIPT, esc + "cA" + esc + "bC" + "CORNER SHOP\n" + esc + "N"
                + esc + "lA" + "Coffee              2.50\n" + "Bagel               1.80\n"
                + esc + "4C" + "TOTAL 4.30\n" + esc + "N");
        printer.printBarCode(PTR_S_RECEIPT, "4901234567894", PTR_BCS_EAN13, 80, 200, PTR_BC_CENTER,
                PTR_BC_TEXT_BELOW);
        printer.printBitmap(PTR_S_RECEIPT, args[0], PTR_BM_ASIS, PTR_BM_CENTER);
        printer.cutPaper(100);

        drawer.openDrawer();
        Thread.sleep(500); // the drawer's status thread reads the new state
        System.out.println("DrawerOpened " + drawer.getDrawerOpened());

        drawer.setDeviceEnabled(false);
        drawer.release();
        drawer.close();
        printer.setDeviceEnabled(false);
        printer.release();
        printer.close();
    }
}
