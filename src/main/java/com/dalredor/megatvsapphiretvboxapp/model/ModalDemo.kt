package com.dalredor.megatvsapphiretvboxapp.model

/** A poster item of PosterAdapter (the adapter only counts them). */
class ModalDemo
