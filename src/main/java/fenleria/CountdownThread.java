/*
 * Runs one step on its ShopScreen when started: if isReady, decrements selectedValue and at zero
 * or below calls applyPurchase and saves, else stores the selection and saves, setting screenState
 * each way.
 */
package fenleria;

final class CountdownThread extends Thread {

    private ShopScreen owner;

    CountdownThread(ShopScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.isReady()) {
            owner.selectedValue--;
            if (owner.selectedValue <= 0) {
                ShopScreen.screenState = 4;
                owner.applyPurchase();
                owner.saveState();
            } else {
                ShopScreen.screenState = 1;
            }
        } else {
            ShopScreen.screenState = 2;
            owner.storeSelected();
            owner.saveState();
        }
    }
}
