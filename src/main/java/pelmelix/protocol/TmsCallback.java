package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface TmsCallback extends IInterface {

        /**
         * 单实体数据返回
         * 
         * @param err
         *                错误码
         * @param result
         *                数据
         * @throws RemoteException
         */
        public void onResult(int err, ParcelableJsonObject result) throws RemoteException;

        /**
         * 多实体数据返回结果
         * 
         * @param err
         *                错误码
         * @param list
         *                数据列表
         * @throws RemoteException
         */
        public void onResultList(int err, ArrayList<ParcelableJsonObject> list) throws RemoteException;
}
