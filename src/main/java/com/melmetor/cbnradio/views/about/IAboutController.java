/*
 * Controller contract for the about screen: it adds a single fetchData call to the base controller
 * operations.
 */
package com.melmetor.cbnradio.views.about;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IAboutController extends IBaseController {
    void fetchData();
}
