/*
 * Holds the page pin list and a loading flag as LiveData. Every store call runs on the io
 * scheduler, and its results are posted on the main thread. Pinning, unpinning and reordering each
 * emit the store's current list only when the store call succeeds, with an empty list in place of
 * a null one. Loading emits the stored list and then the reloaded one. All subscriptions go into
 * one CompositeDisposable that onCleared disposes, and the constructor starts loading, so
 * observers get a list without calling anything.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBMobilePagePinList;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PagePinViewModel extends ViewModel {
    public final MutableLiveData<RBMobilePagePinList> pinListData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();

    /**
     * Set to null once onCleared has disposed it.
     */
    public CompositeDisposable disposables;
    public PagePinStore pinStore = PagePinStore.getInstance(App.getInstance());

    public PagePinViewModel(){
        // Starts false, so the loading value is never null for observers.
        loadingData.setValue(false);
        disposables = new CompositeDisposable();
        loadPins();
    }

    public LiveData<RBMobilePagePinList> getPinList(){
        return this.pinListData;
    }

    public LiveData<Boolean> getLoading(){
        return this.loadingData;
    }

    public void setLoading(boolean loading){
        this.loadingData.setValue(loading);
    }

    public void pinPage(RBMobilePagePin update){
        // When pinning fails nothing is emitted, and errors thrown by the store are only printed,
        // so pinListData keeps its last value.
        Disposable s = Observable.create(function -> {
            boolean isPinSuccess = pinStore.pinPage(update);
            if (isPinSuccess) {
                RBMobilePagePinList list = pinStore.getPinList();
                if (list == null) {
                    list = new RBMobilePagePinList();
                }
                function.onNext(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    RBMobilePagePinList list = (RBMobilePagePinList)next;
                    pinListData.setValue(list);
                }, throwable -> {
                    throwable.printStackTrace();
                });
        disposables.add(s);
    }

    public void loadPins(){
        // Emits twice: first the stored list, or an empty one, so the UI fills at once, then the
        // list after reload, which is skipped if it is null.
        Disposable s = Observable.create(function -> {
            RBMobilePagePinList list = pinStore.getPinList();
            if (list == null) {
                list = new RBMobilePagePinList();
            }
            function.onNext(list);
            pinStore.reload();
            list = pinStore.getPinList();
            if(list != null)
                function.onNext(list);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    RBMobilePagePinList list = (RBMobilePagePinList) next;
                    pinListData.setValue(list);
                }, Throwable::printStackTrace);
        disposables.add(s);
    }

    public void unpinPage(RBMobilePagePin update){
        Disposable s = Observable.create(function -> {
            boolean isUnpinSuccess = pinStore.removePin(update);
            if (isUnpinSuccess) {
                RBMobilePagePinList list = pinStore.getPinList();
                if (list == null) {
                    list = new RBMobilePagePinList();
                }
                function.onNext(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    RBMobilePagePinList list = (RBMobilePagePinList) next;
                    pinListData.setValue(list);
                }, throwable -> {
                    throwable.printStackTrace();
                });
        disposables.add(s);
    }


    /**
     * With isLoading false the loading flag is cleared once the new order arrives; with true it is
     * left for the caller. A failed update clears nothing.
     */
    public void updatePinOrder(ArrayList<String> keys, final boolean isLoading){
        Disposable s = Observable.create(function -> {
            boolean isUpdateSuccess = pinStore.updatePinOrder(keys);
            if(isUpdateSuccess){
                RBMobilePagePinList list = pinStore.getPinList();
                if(list == null){
                    list = new RBMobilePagePinList();
                }
                function.onNext(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    RBMobilePagePinList list = (RBMobilePagePinList) next;
                    pinListData.setValue(list);
                    if(!isLoading){
                        setLoading(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
        disposables.add(s);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The null check makes a second call harmless.
        if(disposables != null){
            disposables.dispose();
            disposables = null;
        }
    }
}
